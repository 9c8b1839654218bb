/*
 * Stand-in for the app's web API, which can't be had here: a small HTTP server on this machine that
 * answers the app's calls (the string resource webapi points at it) with XML in the shape the app
 * parses. Users, teams and sent notifications live in memory, seeded from seed.txt beside this
 * file; pictures come from images/. Every reply is computed from the request, the seed and what
 * earlier requests stored.
 *
 * Run alone from the project's root: java stubs/webapi/WebApiStub.java [port] [folder]
 * The tests start it in-process with start(port, folder).
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebApiStub {

	static final int BUDGET = 100000;
	static final int NEW_TEAM_TRANSFERS = 140;

	static class Player {
		int id, tid, value;
		String name, team, skill, image;
	}

	static class Match {
		int id, tid;
		String team1, team2, date;
		Map<Integer, Integer> points = new HashMap<>();

		boolean played() {
			return LocalDateTime.parse(date).isBefore(LocalDateTime.now());
		}
	}

	static class User {
		int id;
		String name, password, fullName, teamName;
	}

	static class Team {
		int id, uid, tid, pending;
		int[] players = new int[12]; // captain, 10 players, 12th man; 0 is an empty slot
	}

	static class Notification {
		int id, uid;
		String title, message;
		boolean sent;
	}

	private final Path folder;
	private final HttpServer server;
	private final Map<Integer, String> tournaments = new LinkedHashMap<>();
	private final Map<Integer, Player> players = new LinkedHashMap<>();
	private final List<Match> matches = new ArrayList<>();
	private final List<User> users = new ArrayList<>();
	private final List<Team> teams = new ArrayList<>();
	private final List<Notification> notifications = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, args.length > 1 ? args[1] : "stubs/webapi");
		System.out.println("Web API stand-in on http://localhost:" + port + "/");
	}

	public static WebApiStub start(int port, String folder) throws IOException {
		return new WebApiStub(port, Paths.get(folder));
	}

	private WebApiStub(int port, Path folder) throws IOException {
		this.folder = folder;
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets every change and loads the seed again. */
	public synchronized void reset() throws IOException {
		tournaments.clear();
		players.clear();
		matches.clear();
		users.clear();
		teams.clear();
		notifications.clear();
		for (String line : Files.readAllLines(folder.resolve("seed.txt"))) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "tournament":
				tournaments.put(Integer.parseInt(f[1]), f[2]);
				break;
			case "player":
				Player p = new Player();
				p.id = Integer.parseInt(f[1]);
				p.tid = Integer.parseInt(f[2]);
				p.name = f[3];
				p.team = f[4];
				p.skill = f[5];
				p.value = Integer.parseInt(f[6]);
				p.image = f[7];
				players.put(p.id, p);
				break;
			case "match":
				Match m = new Match();
				m.id = Integer.parseInt(f[1]);
				m.tid = Integer.parseInt(f[2]);
				m.team1 = f[3];
				m.team2 = f[4];
				m.date = f[5];
				for (String pp : f[6].split(","))
					if (!pp.isEmpty())
						m.points.put(Integer.parseInt(pp.split(":")[0]), Integer.parseInt(pp.split(":")[1]));
				matches.add(m);
				break;
			case "user":
				User u = new User();
				u.id = Integer.parseInt(f[1]);
				u.name = f[2];
				u.password = f[3];
				u.fullName = f[4];
				u.teamName = f[5];
				users.add(u);
				break;
			case "userteam":
				Team t = new Team();
				t.id = Integer.parseInt(f[1]);
				t.uid = Integer.parseInt(f[2]);
				t.tid = Integer.parseInt(f[3]);
				t.pending = Integer.parseInt(f[4]);
				String[] ids = f[5].split(",");
				for (int i = 0; i < ids.length; i++)
					t.players[i] = Integer.parseInt(ids[i]);
				teams.add(t);
				break;
			case "notification":
				Notification n = new Notification();
				n.id = Integer.parseInt(f[1]);
				n.uid = Integer.parseInt(f[2]);
				n.title = f[3];
				n.message = f[4];
				notifications.add(n);
				break;
			default:
				throw new IOException("Unknown seed line: " + line);
			}
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		byte[] body;
		String type = "application/xml; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("images/")) {
				Path file = folder.resolve(path).normalize();
				body = file.startsWith(folder.resolve("images").normalize()) && Files.isRegularFile(file)
						? Files.readAllBytes(file) : null;
				type = "image/png";
			} else {
				String xml = answer(path, q);
				body = xml == null ? null : ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			body = error(e.toString()).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The reply to an API call, or null for an unknown call. */
	private String answer(String path, Map<String, String> q) {
		String[] parts = path.split("/");
		String call = parts.length > 2 ? parts[1] + "/" + parts[2] : path;
		String arg = parts.length > 3 ? parts[3] : null;
		switch (call) {
		case "users/GetUserLogin": {
			User u = user(q.get("username"));
			return u != null && u.password.equals(q.get("password")) ? userXml(u) : error("Invalid user name or password");
		}
		case "users/getusername": {
			// The app sends the account's Google token with the name. The real API checks it with
			// Google; the stand-in, which can't reach Google, asks only that one comes.
			User u = user(q.get("username"));
			String token = q.get("token");
			return u != null && token != null && !token.isEmpty() ? userXml(u) : error("Unknown user");
		}
		case "users/getUserFullName":
			return register(q.get("username"), q.get("userfullname"));
		case "users/GetUserChange": {
			User u = user(q.get("username"));
			if (u == null || !u.password.equals(q.get("old")))
				return error("Wrong password");
			u.password = q.get("newpwd");
			return userXml(u);
		}
		case "users/GetUserTeamChange": {
			User u = user(q.get("username"));
			if (u == null)
				return error("Unknown user");
			if (teamNameTaken(q.get("newteam"), u))
				return "<string>Team name already exists</string>";
			u.teamName = q.get("newteam");
			return userXml(u);
		}
		case "UserTeams/GetUserTeam": {
			int uid = Integer.parseInt(q.get("uid")), tid = Integer.parseInt(q.get("tid"));
			if (q.containsKey("userteamname"))
				return row("Tbl_UserTeam", "IntUserTeamId", createTeam(uid, tid, q.get("userteamname")));
			Team t = team(uid, tid);
			return t == null ? "<ArrayOfTbl_UserTeam />" : teamXml(t);
		}
		case "UserTeams/GetUserTeamPlayers": {
			Team t = team(Integer.parseInt(q.get("uid")), Integer.parseInt(q.get("tid")));
			if (t == null)
				return error("No team for this tournament");
			return row("Tbl_UserTeam", "IntUserTeamId", submit(t, q.get("PlayerIds"),
					Integer.parseInt(q.get("cid")), Integer.parseInt(q.get("eid"))));
		}
		case "UserTeams/GetUserTeams": {
			StringBuilder rows = new StringBuilder();
			User u = user(Integer.parseInt(arg));
			for (Team t : teams)
				if (u != null && t.uid == u.id)
					rows.append(row("Vw_UserTeam", "IntUserTeamId", t.id, "StrUserTeamName", u.teamName,
							"IntTeamPoints", teamPoints(t, null), "StrTournamentName", tournaments.get(t.tid),
							"IntTournamentId", t.tid));
			return list("Vw_UserTeam", rows);
		}
		case "UserTeams/GetTopUserTeams": {
			int tid = Integer.parseInt(arg);
			StringBuilder rows = new StringBuilder();
			teams.stream().filter(t -> t.tid == tid)
					.sorted(Comparator.comparingInt((Team t) -> -teamPoints(t, null)))
					.forEach(t -> rows.append(row("Tbl_UserTeam", "IntUserTeamId", t.id,
							"StrUserTeamName", user(t.uid).teamName, "IntTeamPoints", teamPoints(t, null))));
			return list("Tbl_UserTeam", rows);
		}
		case "UserTeams/GetUserMatchScores": {
			Team t = team(Integer.parseInt(q.get("uid")), Integer.parseInt(q.get("tid")));
			StringBuilder rows = new StringBuilder();
			for (Match m : matches)
				if (t != null && m.tid == t.tid && m.played())
					rows.append(row("UserMatchScore", "IntMatchId", m.id, "strTeam1", m.team1, "strTeam2", m.team2,
							"DtMatchDate", m.date, "IntTeamPoints", teamPoints(t, m)));
			return list("UserMatchScore", rows);
		}
		case "Players/GetAllTournamentPlayer": {
			StringBuilder rows = new StringBuilder();
			for (Player p : players.values())
				if (p.tid == Integer.parseInt(arg))
					rows.append(row("Tbl_TournamentPlayer", "IntPlayerId", p.id, "StrPlayerName", p.name,
							"StrTeamName", p.team, "StrPlayerSkills", p.skill, "IntPlayerValue", p.value,
							"StrPlayerImage", p.image));
			return list("Tbl_TournamentPlayer", rows);
		}
		case "Players/GetTopPlayes": {
			int tid = Integer.parseInt(arg);
			StringBuilder rows = new StringBuilder();
			players.values().stream().filter(p -> p.tid == tid)
					.sorted(Comparator.comparingInt((Player p) -> -playerPoints(p)))
					.forEach(p -> rows.append(row("Tbl_Player", "IntPlayerId", p.id, "StrPlayerName", p.name,
							"IntPlayerPoints", playerPoints(p), "IntPlayerValue", p.value, "StrPlayerImage", p.image)));
			return list("Tbl_Player", rows);
		}
		case "teams/getallteamname": {
			Set<String> names = new LinkedHashSet<>();
			for (Player p : players.values())
				if (p.tid == Integer.parseInt(q.get("tid")))
					names.add(p.team);
			StringBuilder rows = new StringBuilder();
			for (String name : names)
				rows.append("<string>").append(escape(name)).append("</string>");
			return list("string", rows);
		}
		case "matches/GetUpcomingMatchs": {
			int tid = Integer.parseInt(arg);
			StringBuilder rows = new StringBuilder();
			matches.stream().filter(m -> m.tid == tid && !m.played()).sorted(Comparator.comparing((Match m) -> m.date))
					.forEach(m -> rows.append(row("UpcomingMatch", "IntMatchId", m.id, "strTournamentName",
							tournaments.get(m.tid), "DtMatchDate", m.date, "strTeam1", m.team1, "strTeam2", m.team2)));
			return list("UpcomingMatch", rows);
		}
		case "Notifications/GetUserNotifications": {
			StringBuilder rows = new StringBuilder();
			for (Notification n : notifications)
				if (n.uid == Integer.parseInt(arg) && !n.sent)
					rows.append(row("Tbl_Notifications", "intNotificationId", n.id, "strTitle", n.title,
							"strMessage", n.message));
			return list("Tbl_Notifications", rows);
		}
		case "Notifications/GetNotificationSend":
			for (Notification n : notifications)
				if (n.id == Integer.parseInt(arg)) {
					n.sent = true;
					return "<boolean>true</boolean>";
				}
			return error("Unknown notification");
		case "Tournaments/GetAllTournaments": {
			StringBuilder rows = new StringBuilder();
			tournaments.forEach((id, name) -> rows.append(row("Tbl_Tournament", "IntTournamentId", id,
					"StrTournamentName", name)));
			return list("Tbl_Tournament", rows);
		}
		default:
			return null;
		}
	}

	/** New user with a new password, which is "mailed" by printing it; IntUserId -1 when the email is taken. */
	private String register(String email, String fullName) {
		if (email == null || email.isEmpty() || fullName == null)
			return error("Email and full name are needed");
		if (user(email) != null)
			return row("Tbl_User", "IntUserId", -1);
		User u = new User();
		u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		u.name = email;
		u.fullName = fullName;
		u.teamName = "";
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		u.password = password.toString();
		users.add(u);
		System.out.println("Mail to " + email + ": your password is " + u.password);
		return userXml(u);
	}

	/** Team id > 0; -1 no team created (unknown user or a team there already); -2 name taken; -3 name saved, no tournament. */
	private int createTeam(int uid, int tid, String name) {
		User u = user(uid);
		if (u == null || team(uid, tid) != null)
			return -1;
		if (teamNameTaken(name, u))
			return -2;
		u.teamName = name;
		if (!tournaments.containsKey(tid))
			return -3;
		Team t = new Team();
		t.id = teams.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		t.uid = uid;
		t.tid = tid;
		t.pending = NEW_TEAM_TRANSFERS;
		teams.add(t);
		return t.id;
	}

	/** Checks and saves the captain, the other players and the 12th man; the team id, or a rule's negative code. */
	private int submit(Team t, String playerIds, int captain, int twelfth) {
		Set<Integer> ids = new LinkedHashSet<>();
		ids.add(captain);
		for (String id : (playerIds == null ? "" : playerIds).split(","))
			if (!id.isBlank())
				ids.add(Integer.parseInt(id.trim()));
		ids.add(twelfth);
		if (ids.size() > 12)
			return -1;
		int value = 0, bowlers = 0, batsmen = 0, keepers = 0;
		for (int id : ids) {
			Player p = players.get(id);
			if (p == null || p.tid != t.tid)
				throw new IllegalArgumentException("Player " + id + " is not in this tournament");
			value += p.value;
			if (p.skill.contains("Bowler") || p.skill.contains("All Rounder"))
				bowlers++;
			if (p.skill.contains("Batsman") || p.skill.contains("All Rounder") || p.skill.contains("Wicket-Keeper"))
				batsmen++;
			if (p.skill.contains("Wicket-Keeper"))
				keepers++;
		}
		if (value > BUDGET)
			return -2;
		if (bowlers < 5)
			return -3;
		if (batsmen < 6)
			return -4;
		if (keepers < 1)
			return -5;
		int dropped = (int) Arrays.stream(t.players).filter(id -> id > 0 && !ids.contains(id)).count();
		if (t.pending - dropped < 0)
			return -6;
		t.pending -= dropped;
		t.players = new int[12];
		t.players[0] = captain;
		t.players[11] = twelfth;
		int next = 1;
		for (int id : ids)
			if (id != captain && id != twelfth && next < 11)
				t.players[next++] = id;
		return t.id;
	}

	private int playerPoints(Player p) {
		return matches.stream().filter(Match::played).mapToInt(m -> m.points.getOrDefault(p.id, 0)).sum();
	}

	/** A team's points in one played match, or in all of them when match is null. */
	private int teamPoints(Team t, Match match) {
		int sum = 0;
		for (Match m : matches)
			if (m.tid == t.tid && m.played() && (match == null || m == match))
				for (int id : t.players)
					sum += m.points.getOrDefault(id, 0);
		return sum;
	}

	private boolean teamNameTaken(String name, User self) {
		return users.stream().anyMatch(u -> u != self && !name.isEmpty() && name.equalsIgnoreCase(u.teamName));
	}

	private User user(String name) {
		return users.stream().filter(u -> u.name.equalsIgnoreCase(String.valueOf(name))).findFirst().orElse(null);
	}

	private User user(int id) {
		return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	private Team team(int uid, int tid) {
		return teams.stream().filter(t -> t.uid == uid && t.tid == tid).findFirst().orElse(null);
	}

	private String userXml(User u) {
		return row("Tbl_User", "IntUserId", u.id, "StrUserName", u.name, "StrPassword", u.password,
				"StrUserFullName", u.fullName, "strUserTeamName", u.teamName);
	}

	private String teamXml(Team t) {
		String[] slots = { "IntCaptainPlayerId", "IntSecondPlayerId", "IntThirdPlayerId", "IntfourthPlayerId",
				"IntFifthPlayerId", "IntSixthPlayerId", "IntSeventhPlayerId", "IntEighthPlayerId", "IntNinthPlayerId",
				"IntTenthPlayerId", "IntEleventhPlayerId", "IntTwelevethPlayerId" };
		List<Object> fields = new ArrayList<>(Arrays.asList("IntUserTeamId", t.id, "IntPendingTransfer", t.pending));
		for (int i = 0; i < slots.length; i++) {
			fields.add(slots[i]);
			fields.add(t.players[i]);
		}
		return row("Tbl_UserTeam", fields.toArray());
	}

	private static String row(String tag, Object... fields) {
		StringBuilder xml = new StringBuilder("<" + tag + ">");
		for (int i = 0; i < fields.length; i += 2)
			xml.append('<').append(fields[i]).append('>').append(escape(String.valueOf(fields[i + 1])))
					.append("</").append(fields[i]).append('>');
		return xml.append("</").append(tag).append('>').toString();
	}

	private static String list(String tag, StringBuilder rows) {
		return "<ArrayOf" + tag + ">" + rows + "</ArrayOf" + tag + ">";
	}

	private static String error(String message) {
		return "<Error><Message>" + escape(message) + "</Message></Error>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
