/*
 * Reloads the messages for whichever tab of a SysMsgScreen is active. It clears that tab's cached
 * list so prepareMessages fetches again, removes both views and rebuilds them. It then shows only
 * the active view, selected at its first row, disables the other view if it exists, and hides the
 * loading indicator.
 */
package app;

final class ReloadSysMsgThread extends Thread {

    private SysMsgScreen owner;

    ReloadSysMsgThread(SysMsgScreen owner) {
        this.owner = owner;
    }

    public final void run() {
    	boolean b = SysMsgScreen.isSystemTab(owner);
    	if(b){
    		SysMsgScreen.systemMessages = null;
    	}else{
    		SysMsgScreen.personalMessages = null;
    	}
    	System.out.println("this is reloadSysMsg");
        SysMsgScreen.prepareMessages(owner);
        System.out.println("this is reloadSysMsg");
        owner.children.removeElement(owner.systemView);
        owner.children.removeElement(owner.personalView);
        SysMsgScreen.buildList(owner);
        // b is read once at the start, so the views chosen here match the tab whose cache was
        // cleared.
        ItemList2 shown = b ? owner.systemView : owner.personalView;
        ItemList2 hidden = b ? owner.personalView : owner.systemView;
        owner.addView(shown);
        if(hidden!=null){
            hidden.selectable = false;
        }
        shown.selectable = true;
        shown.selectFirst();
        GameMidlet.hideLoading();
    }

}
