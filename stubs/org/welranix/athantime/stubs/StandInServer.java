package org.welranix.athantime.stubs;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.Qibla;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the app's times server (main_url + "=" + id) and its cities server
 * (Sehirler.aspx?Id=-1), which can't be had here. It is reached as an HTTP proxy (http.proxyHost /
 * http.proxyPort) and answers by path, whatever the host. Its places lie in stubs/places.csv; the
 * times of a place are computed for its coordinates and zone by adhan (Muslim World League), the
 * kible column holds the Qibla bearing in degrees.
 */
public class StandInServer {

	static final int DAYS = 30;

	/** Starts it on a free loopback port and points this JVM's HTTP proxy at it. */
	public static HttpServer startAsProxy() throws IOException {
		HttpServer server = start(0);
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Vakitler.aspx", exchange -> answer(exchange, times(exchange.getRequestURI().getQuery())));
		server.createContext("/Sehirler.aspx", exchange -> answer(exchange, cities()));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Each place: id, country, city, district, latitude, longitude, time zone, rating. */
	static String[][] places() throws IOException {
		return Files.readAllLines(Paths.get("stubs", "places.csv"), StandardCharsets.UTF_8).stream()
				.filter(line -> !line.startsWith("#") && !line.isEmpty())
				.map(line -> line.split(",")).toArray(String[][]::new);
	}

	static String cities() throws IOException {
		StringBuilder sql = new StringBuilder();
		for (String[] p : places()) {
			sql.append(String.format("insert into sehirler (id, ulke, ilce, sehir, rating) values (%s, '%s', '%s', '%s', %s);\n",
					p[0], p[1], p[3], p[2], p[7]));
		}
		return sql.toString();
	}

	/** DAYS days from today for the place of "Id=..."; a body with no statement for an unknown id. */
	static String times(String query) throws IOException {
		String id = query == null ? "" : query.replaceFirst("(?i)^id=", "");
		for (String[] p : places()) {
			if (p[0].equals(id)) {
				return times(p);
			}
		}
		return "YER BULUNAMADI: " + id + "\n";
	}

	static String times(String[] p) {
		Coordinates coordinates = new Coordinates(Double.parseDouble(p[4]), Double.parseDouble(p[5]));
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		hhmm.setTimeZone(TimeZone.getTimeZone(p[6]));
		String kible = String.format(Locale.ROOT, "%.1f", new Qibla(coordinates).direction);
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < DAYS; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			PrayerTimes t = new PrayerTimes(coordinates,
					new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth()),
					CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
			String tarih = day.format(DateTimeFormatter.BASIC_ISO_DATE);
			sql.append(String.format("insert into prayertims (yertarihid, yer, tarih, imsak, gunes, oglen, kible, ikindi, aksam, yatsi, ULKE, SEHIR, ILCE, yerid)"
					+ " values ('%s%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', %s);\n",
					tarih, p[0], p[0], tarih, hhmm.format(t.fajr), hhmm.format(t.sunrise), hhmm.format(t.dhuhr), kible,
					hhmm.format(t.asr), hhmm.format(t.maghrib), hhmm.format(t.isha), p[1], p[2], p[3], p[0]));
		}
		return sql.toString();
	}

	/** Runs it alone: the port is the first argument, 8080 when none is given. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on port " + server.getAddress().getPort());
	}
}
