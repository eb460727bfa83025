/*
 * Parses an OpenVPN config in two steps: parseConfig gathers every option line into options, and
 * convertProfile then reads the first remote, port, proto and ca entries into a new VpnProfile. An
 * inline block is stored as one entry of two items, the tag name and the block's body, so it is
 * looked up like an option with one argument. The calls must come in that order; convertProfile on
 * an empty parser throws because no remote is found.
 */
package com.ralsadex.vpn.core;

import com.ralsadex.vpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads an OpenVPN client config: one option with its arguments a line, comments starting with
 * '#' or ';', and inline blocks such as &lt;ca&gt;...&lt;/ca&gt; whose content is the option's argument.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String msg) {
            super(msg);
        }
    }

    /**
     * Maps an option name to all its occurrences in file order, each being that line's words with
     * the name at index 0. A repeated option is appended, not replaced.
     */
    private final HashMap<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            // Splits on runs of whitespace, so "remote vpn.example 443 udp" gives four words.
            List<String> args = new ArrayList<>(Arrays.asList(line.split("\\s+")));
            String option = args.get(0);
            if (option.startsWith("<") && option.endsWith(">")) {
                option = option.substring(1, option.length() - 1);
                // The block's body replaces the args, so any words after the tag on its line are
                // dropped. Lines inside the block, even ones starting with '#' or ';', are content
                // rather than options.
                args = Arrays.asList(option, readInlineBlock(br, option));
            }
            options.computeIfAbsent(option, k -> new ArrayList<>()).add(args);
        }
    }

    private static String readInlineBlock(BufferedReader br, String tag) throws IOException, ConfigParseError {
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // The closing tag is matched on the trimmed line, while content lines keep their own
            // whitespace plus a trailing newline. For example, <ca>, LINE1, LINE2, </ca> yields
            // "LINE1\nLINE2\n".
            if (line.trim().equals("</" + tag + ">")) return content.toString();
            content.append(line).append('\n');
        }
        throw new ConfigParseError("No closing tag found for <" + tag + ">");
    }

    private String getOption(String option, int arg) {
        List<List<String>> all = options.get(option);
        // Reads only the first occurrence. Returns null when the option is absent or has too few
        // words, e.g. arg 1 of a bare "port" line.
        if (all == null || all.get(0).size() <= arg) return null;
        return all.get(0).get(arg);
    }

    /** Builds the profile; a config that names no server is refused. */
    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile np = new VpnProfile("converted Profile");
        List<List<String>> remotes = options.get("remote");
        if (remotes == null || remotes.get(0).size() < 2) {
            throw new ConfigParseError("No remote found in the config");
        }
        List<String> remote = remotes.get(0);
        np.mServerName = remote.get(1);
        // A port on the remote line wins over a separate port option, so "remote vpn.example 443"
        // with "port 1195" gives 443. With neither, the profile keeps its default 1194.
        String port = remote.size() > 2 ? remote.get(2) : getOption("port", 1);
        if (port != null) {
            try {
                Integer.parseInt(port);
            } catch (NumberFormatException e) {
                throw new ConfigParseError("Invalid port: " + port);
            }
            np.mServerPort = port;
        }
        String proto = remote.size() > 3 ? remote.get(3) : getOption("proto", 1);
        // The profile uses UDP unless the protocol starts with tcp: "tcp" and "tcp-client" mean
        // TCP, and no protocol at all means UDP.
        np.mUseUdp = proto == null || !proto.startsWith("tcp");
        np.mCaCert = getOption("ca", 1);
        return np;
    }

    /** Takes the user name and the password from the first two lines of data. */
    public static void useEmbbedUserAuth(VpnProfile np, String inlinedata) {
        String[] parts = inlinedata.split("\n");
        np.mUsername = parts[0];
        if (parts.length > 1) np.mPassword = parts[1];
    }
}
