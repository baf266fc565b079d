/*
 * Extends DebugLogger with a TCP connection that is opened when an instance is constructed. It
 * reads one greeting line from the server and prints it between rule lines. Logging behaviour is
 * inherited unchanged, and clearSubViews drops the socket and reader references before the base
 * cleanup.
 */
package com.taltavik.debug;

import com.taltavik.newgameproject.Game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class DebugLoggerClient extends  DebugLogger {
    public Socket s = null;
    public BufferedReader in = null;

    public DebugLoggerClient() {
        // Connecting happens in the constructor, so creating the client blocks until the first
        // line is read or the attempt fails.
        connect();
    }


    public void connect() {
        try {
            String host = "";
            int serverPort = 1234;
            s = new Socket(host, serverPort);
            new PrintWriter(s.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String data = in.readLine();
            System.out.println("----------------------------------------------------------------");
            System.out.println("Connected to : " + data);
            System.out.println("----------------------------------------------------------------");
        } catch (Exception e) {
            System.out.println("[FAIL] Can't connect to server");
            if(Game.isDebugLogging)
            e.printStackTrace();
        }
    }

    public boolean closing = false;
    @Override
    public void clearSubViews() {
        // This class uses its own closing flag, separate from the inherited updating flag, so both
        // re-entry guards apply in turn.
        if (closing) return;
        closing = true;
        s = null;
        in = null;
        super.clearSubViews();
        closing = false;
    }
}
