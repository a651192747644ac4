package com.pritevo.anycam.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The device page's socket service (bound by JaldeZoPlugin): it holds one TCP connection to the
 * host given under the extra "port" and the port given under "address", sends the plugin's packets
 * and hands each packet it receives to the plugin as an "org.feng.message_ACTION" broadcast with
 * the body under "message". Packets are a 50-character "ContentLength:n" head, then the body.
 */
public class WifiSingleService extends Service {
    public static final String MESSAGE_ACTION = "org.feng.message_ACTION";
    private static final int HEAD_LENGTH = 50;

    private Socket socket;
    private boolean destroyed;

    private final IBackService.Stub binder = new IBackService.Stub() {
        @Override
        public boolean sendMessage(String message) {
            return send(message);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        final String host = intent.getStringExtra("port");
        final int port = Integer.parseInt(intent.getStringExtra("address"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(host, port);
            }
        }).start();
        return binder;
    }

    private synchronized boolean send(String message) {
        if (socket == null) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(message.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e("WifiSingleService", "send failed", e);
            return false;
        }
    }

    /** Connects, then reads packets until the connection closes. */
    private void receive(String host, int port) {
        try {
            Socket connection = new Socket(host, port);
            synchronized (this) {
                if (destroyed) {
                    connection.close();
                    return;
                }
                socket = connection;
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            byte[] head = new byte[HEAD_LENGTH];
            while (true) {
                in.readFully(head);
                String length = new String(head, "UTF-8").trim().substring("ContentLength:".length());
                byte[] body = new byte[Integer.parseInt(length)];
                in.readFully(body);
                Intent message = new Intent(MESSAGE_ACTION);
                message.putExtra("message", new String(body, "UTF-8"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(message);
            }
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
            // closed, unreachable, or a head that is not "ContentLength:n": the connection ends
            Log.i("WifiSingleService", "connection ended: " + e);
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("WifiSingleService", "close failed", e);
            }
        }
    }
}
