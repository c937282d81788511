package sdk.network.client;

// Stand-in for the outside community SDK: the callback the game gives NetworkHelper.request.
public interface StringCallback {
	void onResult(String response);
}
