/*
 * Stand-in for the billing kit's trial on launches, which no package registry serves. It counts
 * the launches in a record store and ends the trial after MasUrl.MAS_EXPIRATION_LAUNCHES of them.
 */
package com.brabetix.billing.midp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {
    private static boolean isCheckedExpiration = false;

    /**
     * Counts this launch and answers false while the trial lasts. Once it has run out, or when
     * the launches can't be counted, it shows MasUrl.DISPLAY_MESSAGE and answers true.
     */
    public static boolean expirationOnLaunches( MIDlet midlet )
    {
        if( isCheckedExpiration )
            return false;
        try
        {
            RecordStore store = RecordStore.openRecordStore( "TrialOnLaunches", true );
            boolean expired = store.getNumRecords() >= MasUrl.MAS_EXPIRATION_LAUNCHES;
            if( !expired )
                store.addRecord( new byte[1], 0, 1 );
            store.closeRecordStore();
            if( !expired )
                return false;
        } catch( Exception ignored )
        {
        }
        Alert alert = new Alert( null, MasUrl.DISPLAY_MESSAGE, null, AlertType.INFO );
        alert.setTimeout( Alert.FOREVER );
        Display.getDisplay( midlet ).setCurrent( alert );
        return true;
    }

    /** Marks the check done for this run. */
    public static void setIsCheckedExpiration()
    {
        isCheckedExpiration = true;
    }
}
