/*
 * Stand-in for the mail service (http://service.example/...): the real one is a gateway to the
 * user's mail servers that also licenses the client, and can't be had. This one keeps mailboxes as
 * plain files and answers the client's wire format (see README). It licenses nothing.
 *
 * Run: java stubs/MailGateway.java [port] [mail folder]      (defaults: 8025, stubs/mail)
 * Point the client at it with the JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * A mailbox is a folder under the mail folder, named by the account's login (its User name, or the
 * address a message is sent to). A message is a file "*.msg": header lines (From:, To:, Cc:,
 * Subject:, Date: as 2026-12-01T10:00:00Z, Attachment: naming a file beside it), a blank line, the text.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MailGateway {

    static File root;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        root = new File(args.length > 1 ? args[1] : "stubs/mail");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MailGateway::handle);
        server.start();
        System.out.println("mail gateway stand-in on 127.0.0.1:" + port + ", mail folder " + root);
    }

    /** A message file read: its headers, text and attachment names. */
    static final class Mail {
        final File file;
        final Map<String, String> head = new LinkedHashMap<>();
        final List<String> attachments = new ArrayList<>();
        String text;

        Mail(File file) throws IOException {
            this.file = file;
            String all = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
            int end = all.indexOf("\n\n");
            String header = end < 0 ? all : all.substring(0, end);
            text = end < 0 ? "" : all.substring(end + 2);
            for (String line : header.split("\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Attachment")) attachments.add(value);
                else head.put(name.toLowerCase(), value);
            }
        }

        String get(String name) {
            return head.getOrDefault(name, "");
        }

        long date() {
            try {
                return Instant.parse(get("date")).toEpochMilli();
            } catch (RuntimeException e) {
                return file.lastModified();
            }
        }

        File attachment(String name) {
            return new File(file.getParentFile(), name);
        }

        /** size:name pairs joined by ':' */
        String attachmentList() {
            StringBuilder sb = new StringBuilder();
            for (String name : attachments) {
                if (sb.length() > 0) sb.append(':');
                sb.append(attachment(name).length()).append(':').append(name);
            }
            return sb.toString();
        }

        int size() {
            long size = file.length();
            for (String name : attachments) size += attachment(name).length();
            return (int) size;
        }
    }

    static List<Mail> mailbox(String login) throws IOException {
        List<Mail> mails = new ArrayList<>();
        File[] files = new File(root, login).listFiles((dir, name) -> name.endsWith(".msg"));
        for (File f : files == null ? new File[0] : files) mails.add(new Mail(f));
        mails.sort(Comparator.comparingLong(Mail::date).reversed());
        return mails;
    }

    static Mail find(String login, String uid) throws IOException {
        for (Mail m : mailbox(login)) if (m.file.getName().equals(uid)) return m;
        throw new IOException("no message " + uid);
    }

    static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
            DataOutputStream out = new DataOutputStream(answer);
            in.readUTF(); // client version
            char opcode = in.readChar();
            in.readUTF(); // language
            in.readUTF(); // client id
            in.readUTF(); // incoming server
            in.readUTF(); // password
            String login = in.readUTF(); // user name, or the outgoing server for 'S'
            out.writeUTF(""); // status: all went well
            out.writeUTF(""); // no notice
            out.writeUTF(""); // no id given
            out.writeShort(0); // licence days
            if (opcode == 'S') {
                out.writeBoolean(send(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
            } else if (opcode == 'E') {
                int first = in.readInt(), count = in.readInt();
                List<Mail> mails = mailbox(login);
                out.writeInt(mails.size());
                for (Mail m : mails.subList(Math.min(first, mails.size()), Math.min(first + count, mails.size()))) {
                    out.writeUTF(m.get("from"));
                    out.writeUTF(m.get("to"));
                    out.writeUTF(m.get("cc"));
                    out.writeUTF(m.get("bcc"));
                    out.writeUTF(m.get("subject"));
                    out.writeLong(m.date());
                    out.writeUTF(m.file.getName());
                    out.writeInt(m.size());
                }
            } else {
                int offset = in.readInt(), chunk = in.readInt();
                Mail m = find(login, in.readUTF());
                String text = opcode == 'F' ? new String(Files.readAllBytes(m.attachment(in.readUTF()).toPath()), StandardCharsets.UTF_8)
                        : opcode == 'C' ? m.text : "";
                offset = Math.max(0, Math.min(offset, text.length()));
                int end = chunk < 0 ? text.length() : Math.min(text.length(), offset + chunk);
                out.writeUTF(text.substring(offset, end));
                out.writeBoolean(end < text.length());
                out.writeUTF(m.attachmentList());
            }
        } catch (IOException | RuntimeException e) {
            answer.reset();
            DataOutputStream out = new DataOutputStream(answer);
            out.writeUTF("54"); // the client's "Connection failed"
            out.writeUTF(String.valueOf(e.getMessage()));
            out.writeUTF("");
            out.writeShort(0);
        }
        exchange.sendResponseHeaders(200, answer.size());
        try (OutputStream body = exchange.getResponseBody()) {
            answer.writeTo(body);
        }
    }

    /** Delivers into the mailbox of each recipient; with none, like a mail server, refuses. */
    static boolean send(String from, String to, String cc, String bcc, String subject, String text) throws IOException {
        List<String> recipients = new ArrayList<>();
        for (String list : new String[] {to, cc, bcc}) {
            for (String address : list.split(",")) if (!address.trim().isEmpty()) recipients.add(address.trim());
        }
        if (recipients.isEmpty()) return false;
        String mail = "From: " + from + "\nTo: " + to + "\nCc: " + cc + "\nSubject: " + subject
                + "\nDate: " + Instant.now() + "\n\n" + text;
        String name = System.currentTimeMillis() + "-" + System.nanoTime() % 100000 + ".msg";
        for (String address : recipients) {
            File box = new File(root, address);
            box.mkdirs();
            Files.write(new File(box, name).toPath(), mail.getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }
}
