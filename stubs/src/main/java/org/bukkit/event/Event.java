// Stand-in for the Paper API (not the real Paper): the base of all events.
package org.bukkit.event;

public abstract class Event {
}
