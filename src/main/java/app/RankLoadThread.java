/*
 * Background reload for a RecommendScreen: clears its items so loadItems fetches again, swaps in a
 * rebuilt list, selects the first row and hides the loading indicator.
 */
package app;

final class RankLoadThread extends Thread {

	private RecommendScreen owner;

	RankLoadThread(RecommendScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.items = null;
		RecommendScreen.refreshItems(owner);
		owner.children.removeElement(owner.boutiqueView);
		RecommendScreen.rebuildView(owner);
		owner.addView(owner.boutiqueView);
		owner.boutiqueView.selectable = true;
		owner.boutiqueView.selectFirst();
		GameMidlet.hideLoading();
	}
}
