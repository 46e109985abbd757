/*
 * Stand-in for the Skype desktop client (part of stubs/com.skype.standin; Skype's desktop API is
 * retired, so no real client can answer). A skype-java-api Connector that answers the Skype API
 * text commands the library sends (GET/SET of properties, SEARCH FRIENDS/USERS/GROUPS, CREATE
 * GROUP, CALL, CHAT CREATE, CHATMESSAGE, CREATE SMS, ALTER SMS ... SEND, OPEN ..., PING, PROTOCOL)
 * from a small in-memory model of users, groups, calls, chats and SMS instead of a running Skype.
 */
package com.skype.standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.skype.connector.Connector;
import com.skype.connector.ConnectorException;

public class StandInConnector extends Connector {
	private static final String ME = "daisho.user";

	private final String installedPath;
	/** The model: "TYPE ID PROPERTY" (or "PROFILE PROPERTY", or a global "PROPERTY") to its value. */
	private final Map<String, String> model = new LinkedHashMap<String, String>();
	private int nextId = 100;

	public StandInConnector(String installedPath) {
		this.installedPath = installedPath;
		model.put("SKYPEVERSION", "2.8.0.0");
		model.put("CURRENTUSERHANDLE", ME);
		model.put("USERSTATUS", "ONLINE");
		model.put("CONNSTATUS", "ONLINE");
		model.put("PROFILE FULLNAME", "Daisho User");
		addUser("anna.example", "Anna Example", "3");
		addUser("ben.sample", "Ben Sample", "3");
		addUser("carla.demo", "Carla Demo", "3");
		// known to Skype, not in the contact list
		addUser("dan.other", "Dan Other", "1");
		model.put("GROUP 1 TYPE", "CUSTOM_GROUP");
		model.put("GROUP 1 DISPLAYNAME", "Customers");
		model.put("GROUP 1 USERS", "anna.example");
	}

	private void addUser(String id, String fullName, String buddyStatus) {
		model.put("USER " + id + " FULLNAME", fullName);
		model.put("USER " + id + " BUDDYSTATUS", buddyStatus);
		model.put("USER " + id + " ONLINESTATUS", "ONLINE");
	}

	/** Makes this connector the one Connector.getInstance() returns. */
	public static void install(String installedPath) throws ConnectorException {
		setInstance(new StandInConnector(installedPath));
	}

	@Override
	public String getInstalledPath() {
		return installedPath;
	}

	@Override
	protected void initializeImpl() throws ConnectorException {
	}

	@Override
	protected Status connect(int timeout) throws ConnectorException {
		// The timeout is ignored and every attach succeeds at once; a running Skype first asks its
		// user to allow the program and may leave it pending or refuse.
		setStatus(Status.ATTACHED);
		return Status.ATTACHED;
	}

	@Override
	protected void disposeImpl() throws ConnectorException {
	}

	/** Answers at once, keeping the command's "#id " prefix as Skype does. */
	@Override
	protected void sendCommand(String command) {
		String prefix = "";
		if (command.startsWith("#")) {
			prefix = command.substring(0, command.indexOf(' ') + 1);
			command = command.substring(prefix.length());
		}
		fireMessageReceived(prefix + answer(command));
	}

	synchronized String answer(String command) {
		String[] words = command.split(" ");
		String rest = command.substring(words[0].length()).trim();
		if (command.equals("PING")) {
			return "PONG";
		} else if (words[0].equals("PROTOCOL")) {
			return "PROTOCOL 8";
		} else if (words[0].equals("GET")) {
			return get(rest);
		} else if (words[0].equals("SET")) {
			return set(rest);
		} else if (words[0].equals("SEARCH")) {
			return search(rest);
		} else if (command.startsWith("CREATE GROUP ")) {
			String id = String.valueOf(nextId++);
			model.put("GROUP " + id + " TYPE", "CUSTOM_GROUP");
			model.put("GROUP " + id + " DISPLAYNAME", command.substring(13));
			model.put("GROUP " + id + " USERS", "");
			return "GROUP " + id + " TYPE CUSTOM_GROUP";
		} else if (words[0].equals("CALL") && words.length > 1) {
			String id = String.valueOf(nextId++);
			model.put("CALL " + id + " PARTNER_HANDLE", rest);
			model.put("CALL " + id + " TYPE", Character.isLetter(rest.charAt(0)) ? "OUTGOING_P2P" : "OUTGOING_PSTN");
			model.put("CALL " + id + " STATUS", "ROUTING");
			// A call stays ROUTING here: no later CALL STATUS notifications follow, as they would
			// from Skype while the call proceeds.
			return "CALL " + id + " STATUS ROUTING";
		} else if (command.startsWith("CHAT CREATE ")) {
			String members = command.substring(12).replace(",", " ").replaceAll(" +", " ");
			String name = "#" + ME + "/$" + members.replace(' ', ';') + ";" + nextId++;
			model.put("CHAT " + name + " MEMBERS", ME + " " + members);
			model.put("CHAT " + name + " STATUS", "DIALOG");
			return "CHAT " + name + " STATUS DIALOG";
		} else if (words[0].equals("CHATMESSAGE") && words.length > 2) {
			String id = String.valueOf(nextId++);
			model.put("CHATMESSAGE " + id + " CHATNAME", words[1]);
			model.put("CHATMESSAGE " + id + " FROM_HANDLE", ME);
			model.put("CHATMESSAGE " + id + " BODY", rest.substring(words[1].length()).trim());
			model.put("CHATMESSAGE " + id + " STATUS", "SENT");
			return "CHATMESSAGE " + id + " STATUS SENT";
		} else if (command.startsWith("CREATE SMS ") && words.length > 3) {
			String id = String.valueOf(nextId++);
			model.put("SMS " + id + " TYPE", words[2]);
			model.put("SMS " + id + " TARGET_NUMBERS", command.substring(12 + words[2].length()));
			model.put("SMS " + id + " STATUS", "COMPOSING");
			return "SMS " + id + " STATUS COMPOSING";
		} else if (command.startsWith("ALTER SMS ") && command.endsWith(" SEND")) {
			model.put("SMS " + words[2] + " STATUS", "SENT");
			return command;
		} else if (words[0].equals("OPEN")) {
			return command;
		}
		return "ERROR 2 Unknown command";
	}

	/** "GET key" answers "key value"; an avatar is written to the file named. */
	private String get(String key) {
		int avatar = key.indexOf("AVATAR 1 ");
		if (avatar >= 0) {
			try {
				ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg",
						new File(key.substring(avatar + 9)));
			} catch (IOException e) {
				return "ERROR 122 GET AVATAR: cannot write file";
			}
			return key;
		}
		String value = model.get(key);
		return key + " " + (value == null ? "" : value);
	}

	/**
	 * "SET key value" stores the value and answers "key value". A friend request
	 * (BUDDYSTATUS 2 message) keeps only the status.
	 */
	private String set(String keyAndValue) {
		String[] words = keyAndValue.split(" ");
		int keyWords = 1;
		if (words[0].equals("PROFILE")) {
			keyWords = 2;
		} else if (words[0].matches("USER|GROUP|CALL|CHAT|CHATMESSAGE|SMS|VOICEMAIL|FILETRANSFER|APPLICATION")) {
			keyWords = 3;
		}
		if (words.length <= keyWords) {
			return "ERROR 2 Invalid SET";
		}
		String key = words[0];
		for (int i = 1; i < keyWords; i++) {
			key += " " + words[i];
		}
		String value = keyAndValue.substring(key.length() + 1);
		if (key.endsWith(" BUDDYSTATUS")) {
			value = words[keyWords];
		}
		model.put(key, value);
		return key + " " + value;
	}

	private String search(String what) {
		if (what.equals("FRIENDS")) {
			return "USERS " + ids("USER ", " BUDDYSTATUS", "[23]");
		} else if (what.startsWith("USERS ")) {
			String key = what.substring(6).trim().toLowerCase();
			List<String> found = new ArrayList<String>();
			for (String id : ids("USER ", " FULLNAME", ".*").split(", ")) {
				if (id.length() > 0 && (id.toLowerCase().contains(key)
						|| model.get("USER " + id + " FULLNAME").toLowerCase().contains(key))) {
					found.add(id);
				}
			}
			return "USERS " + join(found);
		} else if (what.startsWith("GROUPS")) {
			return "GROUPS " + (what.endsWith("CUSTOM") ? ids("GROUP ", " TYPE", "CUSTOM_GROUP") : "");
		}
		return "ERROR 2 Unknown command";
	}

	/** The ids of the objects of a type whose property matches the pattern, comma separated. */
	private String ids(String type, String property, String pattern) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, String> entry : model.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(type) && key.endsWith(property) && entry.getValue().matches(pattern)) {
				ids.add(key.substring(type.length(), key.length() - property.length()));
			}
		}
		return join(ids);
	}

	private static String join(List<String> ids) {
		StringBuilder text = new StringBuilder();
		for (String id : ids) {
			text.append(text.length() > 0 ? ", " : "").append(id);
		}
		return text.toString();
	}
}
