/*
 * Background refresh that always ends on the system tab. It clears loadedList, calls
 * buildSystemList, rebuilds the owner's views through buildView, and shows systemView selected at
 * its first row. It then disables personalView if it exists and hides the loading indicator.
 */
package app;

final class ShowSysMsgThread extends Thread {

   private SysMsgScreen owner;
   ShowSysMsgThread(SysMsgScreen owner)
   {
     this.owner = owner;
   }
   public final void run() {
     SysMsgScreen.loadedList = null;
     SysMsgScreen.buildSystemList(this.owner);
     this.owner.children.removeElement(this.owner.systemView);
     this.owner.children.removeElement(this.owner.personalView);
     this.owner.buildView();
     this.owner.addView(this.owner.systemView);
     if (this.owner.personalView != null)
       this.owner.personalView.selectable = false;
     this.owner.systemView.selectable = true;
     this.owner.systemView.selectFirst();
     GameMidlet.hideLoading();
   }
 }
