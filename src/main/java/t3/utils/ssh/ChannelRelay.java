/*
 * Bridges a local socket and an SSH direct channel: writeToChannel pushes bytes into the channel,
 * startRelay starts a background thread that copies channel input to the socket, and close shuts
 * only the channel. The channel field must be assigned before startRelay or writeToChannel is
 * called.
 */
package t3.utils.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

import net.schmizz.sshj.connection.channel.direct.DirectConnection;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

public abstract class ChannelRelay implements Closeable {
  protected Socket socket;
  protected DirectConnection channel;

  protected ChannelRelay(Socket socket) {
    this.socket = socket;
  }

  protected void writeToChannel(byte[] data) throws IOException {
    channel.getOutputStream().write(data);
    // The flush sends each block right away instead of leaving it buffered in the stream.
    channel.getOutputStream().flush();
  }

  public void startRelay() {
    new NamedThread(() -> {
      Logger.debug("Listening on channel: [{}]:{}", channel.getRemoteHost(),
          channel.getRemotePort());

      while (channel.isOpen()) {
        try {
          byte[] buf = new byte[65535];
          int read = channel.getInputStream().read(buf);
          // A negative count is end of stream from the channel; the loop ends but the socket is
          // left open.
          if (read < 0) {
            Logger.debug("Received EOF");
            break;
          } else {
            socket.getOutputStream().write(buf, 0, read);
          }
        } catch (IOException e) {
          Logger.debug(e);
          break;
        }
      }
      Logger.debug("chan2soc left loop");
    }, "chan2soc").start();
  }

  @Override
  public void close() throws IOException {
    if (channel != null) {
      Logger.debug("Closing channel");
      channel.close();
      Logger.debug("Channel closed");
    }
  }
}
