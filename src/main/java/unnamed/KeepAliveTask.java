/*
 * Timer task that, on each run, asks its socket client to send a keep-alive if the client is idle.
 */
package unnamed;

import hu.allario.mobile.connection.socket.SocketClient;

import java.util.TimerTask;

public final class KeepAliveTask extends TimerTask {

    private SocketClient client = null;

    public KeepAliveTask(SocketClient client) {
        this.client = client;
    }

    public final void run() {
        this.client.sendKeepAliveIfIdle();
    }
}
