package net.fabricmc.fabric.api.networking.v1;

/** Stand-in for Fabric API's PacketSender, named by the join event; nothing is sent here. */
public final class PacketSender {
}
