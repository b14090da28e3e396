// Stand-in for StompProtocolAndroid's ua.naiksoftware.stomp.Stomp: makes a StompClient over OkHttp.
package ua.naiksoftware.stomp;

public class Stomp {

    public enum ConnectionProvider { OKHTTP }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}
