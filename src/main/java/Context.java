/*
 * Holds a HelperContext for a fixed demo user, built either for a default host on TCP port 3000 or
 * for a caller-given server and port.
 */
import com.kd.arsHelpers.HelperContext;

public class Context {
	private String username;
	private String server;
	private int tcp;
	private final HelperContext helperContext;

	public Context() throws Exception {
		helperContext = new HelperContext("Demo", "", "ars-demo.example", 3000, 0);
	}

	public Context(String server, int tcp) throws Exception {
		helperContext = new HelperContext("Demo", "", server, tcp, 0);
	}

	public HelperContext getHelperContext() {
		return helperContext;
	}
}
