package app.utils.connman;

/** Hands a newly opened connection to the task's listener, on the display thread. */
class ConnectionSuccessRunnable implements Runnable {

    final ConnectTask task;
    final Connection2 connection;

    ConnectionSuccessRunnable(ConnectTask task, Connection2 connection) {
        this.task = task;
        this.connection = connection;
    }

    @Override
    public void run() {
        task.listener.connectionRefreshed(task.result, connection);
    }
}
