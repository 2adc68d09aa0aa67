import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.platform.station.RemoteServerConnector;
import com.selvinia.framework.utils.MDEncoder;

/**
 * Logs in to the manager through RemoteServerConnector, sends one request code, with a text value
 * when one is given, and prints the response.
 * Usage: java -cp 'lib/*' examples/ExampleClient.java host[:port] account password requestCode [value]
 */
public class ExampleClient {

	public static void main(String[] args) throws Exception {
		RemoteServerConnector connector = new RemoteServerConnector(1099);
		// the client sends the password digested once; config/accounts.prop holds its digest
		GenericResponse response = connector.connect(args[0], args[1], MDEncoder.encode(args[2]));
		System.out.println("login: " + response.getResponseCode());
		if ("platform.S0000000".equals(response.getResponseCode())) {
			response = connector.processRequest(new RequestObject(args[3], args.length > 4 ? args[4] : null));
			System.out.println(response.getResponseCode() + " " + response.getResponseValue());
			connector.disconnect();
		}
		System.exit(0);
	}
}
