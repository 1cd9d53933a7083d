// A stand-in for the server's API: not the real server.
package org.bukkit.event;

public interface Listener {
}
