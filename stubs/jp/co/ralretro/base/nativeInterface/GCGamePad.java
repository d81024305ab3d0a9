package jp.co.ralretro.base.nativeInterface;

import android.opengl.GLES20;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import jp.co.ralretro.base.activity.StreamingModeActivity;

/*
 *  STAND-IN for the native streaming library, which can't be had here. It speaks plain text lines
 *  over TCP to the game host (see stubs/GameHost.java): the app sends TOKEN, AUDIO, RENDER, DEVICE,
 *  PAUSE, BUTTON lines and app messages; the host sends FRAME, END <result> <reason> and app
 *  messages. Nothing is decoded or played: renderFrame only clears the frame.
 */
public class GCGamePad {

    private static String hostname;
    private static int port;
    private static String token;
    private static int sampleRate;
    private static int bufferHint;
    private static int graphicMode;
    private static int renderOption;
    private static volatile Socket socket;
    private static PrintWriter out;
    private static int result;
    private static int reason;

    public static void setServerAddress(String host, int hostPort) {
        hostname = host;
        port = hostPort;
    }

    public static void setSecurityToken(String securityToken) {
        token = securityToken;
    }

    public static void setAudioConfig(int rate, int hint) {
        sampleRate = rate;
        bufferHint = hint;
    }

    public static void setRenderMode(int mode, int option) {
        graphicMode = mode;
        renderOption = option;
    }

    public static boolean startSession() {
        result = 0;
        reason = -1;
        try {
            final Socket s = new Socket(hostname, port);
            out = new PrintWriter(s.getOutputStream(), true);
            socket = s;
            write("TOKEN " + token);
            write("AUDIO " + sampleRate + " " + bufferHint);
            write("RENDER " + graphicMode + " " + renderOption);
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            final Thread reader = new Thread(() -> read(s, in), "GCGamePadReader");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            StreamingModeActivity.stopCallbackForNative();
            return false;
        }
    }

    private static void read(Socket s, BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                final String[] words = line.split(" ");
                if (line.equals("FRAME")) {
                    StreamingModeActivity.renderCallbackForNative();
                } else if (words[0].equals("END") && words.length == 3) {
                    result = Integer.parseInt(words[1]);
                    reason = Integer.parseInt(words[2]);
                } else {
                    StreamingModeActivity.recvAppMsgCallbackForNative(line);
                }
            }
        } catch (IOException e) {
            // closed
        }
        // Only a close by the host is reported; stopSession has already forgotten its socket.
        if (socket == s) {
            socket = null;
            StreamingModeActivity.stopCallbackForNative();
        }
    }

    private static synchronized boolean write(String line) {
        if (socket == null) {
            return false;
        }
        out.println(line);
        return !out.checkError();
    }

    public static void setInputDeviceName(String name) {
        write("DEVICE " + name);
    }

    public static void setPause(int pause) {
        write("PAUSE " + pause);
    }

    public static boolean sendButton(int code, int value) {
        return write("BUTTON " + code + " " + value);
    }

    public static void sendAppMessage(String message) {
        write(message);
    }

    public static int getResult() {
        return result;
    }

    public static int getReason() {
        return reason;
    }

    public static void stopSession() {
        final Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static synchronized void release() {
        socket = null;
        out = null;
    }

    public static void renderFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    // Nothing is drawn to the surface.
    public static void setSurface(Surface target) {
    }
}
