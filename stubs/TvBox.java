// Stand-in for the TV box that the remote drives; no part of the app. It listens on 127.0.0.1 only
// and prints what the remote sends. Run it with `java stubs/TvBox.java`.
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TvBox
{
	public static void main(String[] args) throws IOException
	{
		final DatagramSocket udp = new DatagramSocket(null);
		udp.setReuseAddress(true); // the app's own MulticastSocket holds 0.0.0.0:8123 too
		udp.bind(new InetSocketAddress("127.0.0.1", 8123));
		new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						// Discovery: answer each datagram with a "test" line to the sender's port 30000.
						DatagramPacket packet = new DatagramPacket(new byte[256], 256);
						udp.receive(packet);
						System.out.println("discovery from " + packet.getAddress().getHostAddress() + ": "
								+ new String(packet.getData(), 0, packet.getLength()));
						Socket reply = new Socket(packet.getAddress(), 30000);
						PrintWriter out = new PrintWriter(reply.getOutputStream());
						out.println("test");
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();

		// Commands: one a connection, as big-endian ints: 1 and a key code, or 2, action, x and y.
		ServerSocket server = new ServerSocket(30010, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("TV box stand-in on 127.0.0.1: UDP 8123, TCP 30010");
		while (true)
		{
			try (Socket socket = server.accept())
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				int tag = in.readInt();
				if (tag == 1) System.out.println("key " + in.readInt());
				else if (tag == 2) System.out.println("mouse action=" + in.readInt() + " x=" + in.readInt() + " y=" + in.readInt());
				else System.out.println("unknown command " + tag);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
