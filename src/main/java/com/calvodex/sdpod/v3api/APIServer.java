/*
 * Starts an embedded Jetty server over the data file. main reads the logging setup, calls start
 * with the port and data path from system properties, then blocks on join. start loads the
 * DataStore before anything else, since the sign-in users are built from it, then mounts the API
 * servlet and the queue list in one servlet context guarded by BASIC sign-in.
 */
package com.calvodex.sdpod.v3api;

import com.adventnet.persistence.DataStore;
import com.adventnet.servicedesk.common.listview.ListViewServlet;
import com.adventnet.servicedesk.setup.action.GroupEditTransformer;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the help desk's web service: the v3 API at /api/v3/* and the queue list at /queues,
 * behind BASIC sign-in over the data file's users. Settings: sdp.port (default 8080) and sdp.data
 * (default the bundled data.json).
 */
public class APIServer {
	private static Logger logger = Logger.getLogger(APIServer.class.getName());
	private Server server;

	public static void main(String[] args) throws Exception {
		LogManager.getLogManager().readConfiguration(APIServer.class.getResourceAsStream("/logging.properties"));
		APIServer apiServer = new APIServer();
		// Integer.getInteger reads the system property sdp.port, not an environment variable.
		int port = apiServer.start(Integer.getInteger("sdp.port", 8080), System.getProperty("sdp.data"));
		logger.log(Level.INFO, "Listening on port {0,number,#}", port);
		apiServer.server.join();
	}

	/**
	 * Loads the data file and starts the server; port 0 takes a free port. Returns the port.
	 */
	public int start(int port, String dataPath) throws Exception {
		// Must come first: newSecurityHandler reads the users table from the loaded data.
		DataStore.getInstance().load(dataPath);
		// The SECURITY option is what lets the security handler set below take effect on this
		// context.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
		context.addServlet(new ServletHolder(new APIServlet()), "/api/v3/*");
		// GroupEditTransformer is passed where ListViewServlet takes an SDDefaultTransformer, so
		// it extends that class.
		context.addServlet(new ServletHolder(new ListViewServlet(new GroupEditTransformer())), "/queues");
		context.setSecurityHandler(newSecurityHandler());
		server = new Server(port);
		server.setHandler(context);
		server.start();
		// Reading the port from the connector gives the port actually bound when 0 was asked for.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * BASIC sign-in for every path, with the stored users' logins, passwords and roles.
	 */
	private ConstraintSecurityHandler newSecurityHandler() {
		UserStore userStore = new UserStore();
		JSONArray users = DataStore.getInstance().getTable("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			JSONArray roles = user.optJSONArray("roles", new JSONArray());
			// login and password are required, since getString throws on a missing one and start
			// fails; the stored password goes through Credential.getCredential.
			userStore.addUser(user.getString("login"), Credential.getCredential(user.getString("password")), roles.toList().toArray(new String[0]));
		}
		HashLoginService loginService = new HashLoginService("help desk");
		loginService.setUserStore(userStore);
		Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, Constraint.ANY_AUTH);
		// ANY_AUTH admits every signed-in user whatever their roles; role checks are left to code
		// such as SDAuthorizationUtil.
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/*");
		mapping.setConstraint(constraint);
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		security.setAuthenticator(new BasicAuthenticator());
		security.setLoginService(loginService);
		security.addConstraintMapping(mapping);
		return security;
	}
}
