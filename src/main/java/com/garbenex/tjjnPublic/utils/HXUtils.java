package com.garbenex.tjjnPublic.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device identification sent with the captcha and SMS-code requests.
 */
public class HXUtils {

    public HXUtils() {
    }

    /**
     * The MAC address of the network interface that holds the device's IP address (the first
     * non-loopback address, IPv4 preferred), as six lower-case hex pairs joined by ':'
     * (00:11:22:33:44:55). "" when there is no such interface or it has no hardware address.
     */
    public String getLocalMacAddressFromIp() {
        try {
            InetAddress ip = null;
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ip == null || (address instanceof Inet4Address && !(ip instanceof Inet4Address))) {
                        ip = address;
                    }
                }
            }
            if (ip == null) {
                return "";
            }
            NetworkInterface holder = NetworkInterface.getByInetAddress(ip);
            byte[] mac = holder == null ? null : holder.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    text.append(':');
                }
                text.append(String.format("%02x", mac[i] & 0xFF));
            }
            return text.toString();
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces() may return null when the device has no interface
            return "";
        }
    }
}
