/*
 * Runs a JDK HttpServer on the loopback interface that answers every path with status 200 and the
 * same body, counting each request. Construct it, build addresses with url(), read requests, then
 * stop().
 */
package photoedit.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves one body on 127.0.0.1 for the tests and counts the requests.
 */
public class LocalHttpServer {

	private final HttpServer mServer;
	public final AtomicInteger requests = new AtomicInteger();

	public LocalHttpServer( final byte[] body ) throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back.
		mServer = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		mServer.createContext( "/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders( 200, body.length );
			try ( OutputStream out = exchange.getResponseBody() ) {
				out.write( body );
			}
		} );
		mServer.start();
	}

	public String url( String path ) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	public void stop() {
		mServer.stop( 0 );
	}
}
