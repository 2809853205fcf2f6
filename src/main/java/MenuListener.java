/**
 * Receives the events of a ListMenu. eventId 0 is a confirm with the selected index in param
 * (which may be -1); -1 and -2 are the left and right edges of a row when wrapAround is set.
 */
public interface MenuListener {
	/**
	 * MainCanvas sets itself as ListMenu.listener and acts only on eventId 0.
	 */
	public void onMenuEvent(ListMenu menu, int eventId, int param);
}
