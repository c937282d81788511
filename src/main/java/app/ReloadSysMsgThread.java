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
        owner.addView(owner.personalView);
        if(owner.systemView!=null){
            owner.systemView.selectable = false;
        }
        owner.personalView.selectable = true;
        owner.personalView.selectFirst();
        ((GameMidlet) GameMidlet.display).hideLoading();
    }

}
