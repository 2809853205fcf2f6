/*
 * Reads a packed archive resource, data.pak, whose 12-byte header holds three big-endian ints:
 * total size including the header, name-table size and entry count. The name table follows, then
 * every entry's bytes laid end to end. initialize() builds a shared instance that keeps only the
 * top-level table. A constructor call with loadData true looks a name up in that instance, skips
 * to where that entry starts and parses it as a nested archive of the same layout, this time
 * keeping its data. getImage, getString and getBytes then slice entries out of that data by name,
 * and getBytes runs the LZSS decoder on entries carrying the compressed header.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class DataPak
{

    /**
     * With loadData false, s is ignored and parsing starts at byte 0. With loadData true,
     * initialize() must have run first, since the start comes from instance: 12 header bytes, plus
     * its table, plus the entry's offset. A name missing from that table gives index -1, and the
     * offsets lookup throws. An IOException stops parsing and leaves the later fields at their
     * defaults.
     */
    public DataPak( String s, boolean loadData )
    {
        try
        {
            int i = 0;

            if( loadData )
            {
                int j = instance.indexOf(s);
                i = 12 + instance.tableSize + instance.offsets[j];
            }
            InputStream in = "o".getClass().getResourceAsStream( "/data.pak" );
            in.skip( i );
            byte header[] = new byte[4];
            in.read( header );
            fileSize = readInt(header);
            in.read( header );

            tableSize = readInt(header);
            in.read( header );
            count = readInt(header);
            byte table[] = new byte[tableSize];
            new DataInputStream( in ).readFully( table );
            names = new byte[count][];
            offsets = new int[count];
            lengths = new short[count];
            int start = 0;
            int offset = 0;
            int entry = 0;


            // Each table line: 4-byte length, then the name, ended by '\r'
            for( int pos = 0; pos < table.length; pos++ )
            {

                // An entry closes at a '\r' or at the table's last byte. A span whose terminator
                // lies within four bytes of its start is skipped and makes no entry.
                if( table[pos] != '\r' && pos != table.length - 1 || pos - start - 4 <= 0 )

                    continue;

                // The stored length is the big-endian int narrowed to a short.
                lengths[entry] = (short) (table[start] << 24 | table[start + 1] << 16 | table[start + 2] << 8 | table[start + 3] & 0xff);

                // Offsets are running sums of the lengths and count from the start of the data
                // area: lengths 5 then 7 give offsets 0 and 5.
                offsets[entry] = offset;

                offset += lengths[entry];

                // When the table ends without '\r', the last byte belongs to the name, hence the
                // extra 1. Example: bytes 0,0,0,5,'a','b','\r' from start 0 close at pos 6, giving
                // name "ab" of length 2 and entry length 5.
                int nameLength = pos - start - 4 + ( table[pos] != '\r' ? 1 : 0 );
                names[entry] = new byte[nameLength];
                for( int n = 0; n < nameLength; n++ )

                    names[entry][n] = table[start + 4 + n];

                start = pos + 1;

                entry++;

            }

            if( loadData )
            {
                // The data area is everything after the header and table, so fileSize counts the
                // whole archive including those 12 + tableSize bytes.
                data = new byte[fileSize - tableSize - 12];
                new DataInputStream( in ).readFully( data );
            }
            in.close();
            System.gc();
        } catch( IOException ignored )
        {
        }
    }

    private int readInt( byte bytes[] )
    {
        // Big-endian: bytes[0] is the most significant byte.
        return bytes[0] << 24 | bytes[1] << 16 | bytes[2] << 8 | bytes[3] & 0xff;
    }

    public Image getImage( String s )
    {
        // Returns null for an unknown name or when the platform cannot decode the entry's bytes as
        // an image. It reads data, so it needs an instance built with loadData true.
        Image image = null;
        int i = indexOf(s);
        if( i == -1 )
            return null;
        try
        {
            image = Image.createImage( data, offsets[i], lengths[i] );
        } catch( Exception ignored )
        {
        }
        return image;
    }

    // Decodes UTF-8 text, dropping the first character
    public String getString( String s )
    {
 
        // Unlike getImage, an unknown name is not checked here: index -1 makes offsets[i] throw.
        int i = indexOf(s);

        int base = offsets[i];

        int length = lengths[i];
        // Each decoded char consumes at least one byte, so decoded never exceeds length and this
        // buffer is large enough.
        char chars[] = new char[length * 2];
        int pos = 0;
        int decoded = 0;
        for( ; pos < length; decoded++ )
        {
            char c;

            if( ( data[pos + base] & 0x80 ) != 0 )

            {
                // A lead byte with 0x20 set starts a three-byte sequence (4+6+6 bits); otherwise
                // it starts a two-byte one (5+6 bits). Example: 0xC3 0xA9 gives (3 << 6) + 0x29 =
                // 0xE9.
                if( ( data[pos + base] & 0x20 ) != 0 )
                {
                    c = (char)( ( ( data[pos + base] & 0xf ) << 12 ) + ( ( data[pos + 1 + base] & 0x3f ) << 6 )
                            + ( data[pos + 2 + base] & 0x3f ) );
                    pos += 3;
                } else
                {
                    c = (char)( ( ( data[pos + base] & 0x1f ) << 6 ) + ( data[pos + 1 + base] & 0x3f ) );
                    pos += 2;
                }
            } else
            {
                c = (char)data[pos + base];
                pos++;
            }
            chars[decoded] = c;
        }

        // Example: bytes 'x','h','i' decode to three chars, and "hi" is returned. An empty entry
        // leaves decoded at 0, and the negative count makes the String constructor throw.
        return new String( chars, 1, decoded - 1 );
    }

    public byte[] getBytes( String s )
    {
        // Works on a copy, so the shared data array is not changed.
        int index = indexOf(s);
        byte bytes[] = new byte[lengths[index]];
        System.arraycopy( data, offsets[index], bytes, 0, bytes.length );
        int format = 0;
        ByteArrayInputStream in = new ByteArrayInputStream( bytes );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            byte magic[] = new byte[4];
            in.read( magic );
            // The two headers share their first three bytes, so a mismatch there rules both out;
            // only the fourth byte tells them apart.
            for( int l = 2; l >= 0; l-- )

            {
                if( magic[l] != MAGIC_LZSS[l] )
                    format = 1;
            }

            if( format == 0 && magic[3] != MAGIC_LZSS[3] )
                if( magic[3] == MAGIC_PACKED[3] )
                    format = 2;
                else
                    format = 1;
            // Only the MAGIC_LZSS header is decompressed. MAGIC_PACKED, any other header, or a
            // failure returns the raw copy with its header.
            if( format == 0 )
            {
                // in has already consumed the 4 header bytes, so decoding starts at the payload.
                // If nothing decodes, out is empty and an empty array is returned.
                decompress( in, out, 0, 1 );
                bytes = out.toByteArray();
            }
        } catch( Exception ignored )
        {
        }
        return bytes;
    }

    public int indexOf( String s )
    {
        // Linear scan in table order, so with duplicate names the first one wins. Names are
        // compared as default-charset bytes. Null or empty input returns -1, because stored names
        // always have at least one byte.
        if( s == null )

            return -1;
        byte bytes[] = s.getBytes();
        for( int i = 0; i < offsets.length; i++ )

            if( nameMatches(i, bytes) )
                return i;

        return -1;
    }

    // Compares an entry name with the given bytes, skipping their first byte
    private boolean nameMatches( int i, byte bytes[] )
    {
        if( names[i].length != bytes.length - 1 )
        {
            return false;
        }
        // Example: "xab" matches a stored name "ab".
        for( int j = 1; j < bytes.length; j++ )

            if( names[i][j - 1] != bytes[j] )
                return false;

        return true;
    }

    // LZSS decoder with a 4096-byte window
    public final int decompress( ByteArrayInputStream in, ByteArrayOutputStream out, int outPos, int mode )
    {
        // Decodes from in's current position to its end. Each flag byte supplies eight bits, least
        // significant first: a 1 bit copies one literal byte, and a 0 bit reads a two-byte
        // back-reference into the sliding window. Returns the number of bytes written, or -1 if
        // none.
        int windowSize = 0x1000;
        int maxMatch = 18;
        int threshold = 2;

        int state = 0;
        int flags = 0;
        int windowPos = 0;
        int copyIndex = 0;

        int value = 0;
        int copyPos = 0;
        int copyLast = 0;
        int written = 0;
        byte window[] = new byte[windowSize + maxMatch - 1];
        if( state == 0 )
        {
            // Writes begin at 4078 (4096 - 18) over a zero-filled window, so early references to
            // untouched positions yield zero bytes.
            windowPos = windowSize - maxMatch;
            flags = 0;
        }


        int inByte = 0;
        while( true )
        {
            if( state == 2 && copyIndex <= copyLast )
            {
                // Reads wrap with & 4095, and each copied byte is written back to the window, so a
                // reference that overlaps the write position repeats recent output.
                value = window[copyPos + copyIndex & windowSize - 1];

                window[windowPos++] = (byte) value;

                out.write( value );
                outPos++;
                windowPos &= windowSize - 1;
                copyIndex++;
                written++;

                continue;
            }
            // After a flag byte loads, 0xff00 sits above it; eight shifts later bit 0x100 is clear
            // and the next flag byte is read.
            if( ( ( flags >>>= 1 ) & 0x100 ) == 0 )
            {
                inByte = in.read();
                if( inByte == -1 )
                    break;
                flags = inByte | 0xff00;
            }
            if( ( flags & 1 ) == 1 )
            {
                inByte = in.read();
                if( inByte == -1 )
                    break;
                window[windowPos++] = (byte) inByte;
                windowPos &= windowSize - 1;
                out.write( inByte );
                outPos++;
                written++;
                // state 1 marks the last step as a literal; only state 2 drives the copy branch.
                state = 1;
                continue;
            }

            // End of input at any point stops decoding, and the output so far is kept, even in the
            // middle of a reference.
            inByte = in.read();
            if( inByte == -1 )
                break;

            // state briefly holds the second reference byte before it is set to 2.
            state = in.read();

            if( state == -1 ) break;

            //Glue bytes together
            copyPos = inByte | ( state & 0xf0 ) << 4;

            // Example: bytes 0x34, 0x25 give copyPos 0x234 and copyLast 5 + 2 = 7. copyIndex then
            // runs 0..7 and copies 8 bytes, so one reference yields 3 to 18 bytes.
            copyLast = ( state & 0xf ) + threshold;
            copyIndex = 0;

            state = 2;

        }

        return written != 0 ? written : -1;
    }

    public static void initialize()
    {
        // Reads only the top-level table; the name argument is ignored when loadData is false.
        instance = new DataPak( "/data.pak", false );
    }

    private byte names[][];
    private short lengths[];
    /**
     * Entry starts relative to the data area, parallel to names and lengths.
     */
    public int offsets[];
    private byte data[];
    private int tableSize;
    private int count;
    private int fileSize;
    /**
     * Top-level table of data.pak, set by initialize().
     */
    static DataPak instance = null;
    /**
     * Header of entries that getBytes decompresses.
     */
    public static final byte MAGIC_LZSS[] =
            {
                    10, 11, 12, 33
            };
    /**
     * Header that getBytes returns undecoded.
     */
    public static final byte MAGIC_PACKED[] =
            {
                    10, 11, 12, 46
            };
}
