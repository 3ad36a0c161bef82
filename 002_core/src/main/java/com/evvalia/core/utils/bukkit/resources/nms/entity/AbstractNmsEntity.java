/*
 * Resolves, by reflection, the server classes, fields and methods needed to reach a player's
 * network connection, and acts as the shared base for the version-specific entity handlers. A
 * static initializer first unpacks a packed string table into lookupNames, then binds handles by
 * version: from 17 on, fields are found by scanning declared field types; earlier versions use
 * fixed names from the table. The bound handles form a chain (craft player getter, connection
 * field, network manager field, netty channel field) that getPlayerConnection, getPipeline and
 * sendPacket walk at runtime. The same block fills mapEntityTypes with a type id and height per
 * entity name, which getEntityTypeId and getEntityHeight read. init() picks one concrete subclass
 * and registers it.
 */
package com.evvalia.core.utils.bukkit.resources.nms.entity;

import com.google.common.collect.Maps;
import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_17;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_8;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_9;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.NMSEntity;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.objects.Pair;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.ReflectField;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.ReflectMethod;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.ReflectionUtil;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.Version;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * This is the abstract class for all NMS entities.
 */
public abstract class AbstractNmsEntity extends NMSEntity {

    /**
     * Packet root type, set in either version branch of the static block; sendPacket drops any
     * object not assignable to it, and it is also the parameter type used to look up the send
     * method.
     */
    protected static Class PACKET_CLASS;
    /**
     * Holds every string the class uses (class, field and method names, map keys and log text),
     * filled once by the static block; with 141 slots, the packed data must yield no more than 141
     * records or the fill throws ArrayIndexOutOfBoundsException.
     */
    private static String[] lookupNames = new String[141];
    /**
     * Static, so one flag serves all instances; set by init() after a handler is registered and by
     * initialize() on its first call, and read by isInitialized().
     */
    private static boolean initialized;
    /**
     * Created at most once, by the first initialize() call that still finds the flag false.
     */
    private static PacketListener packetListener;

    /*
     * Entity type name to (type id, height) pairs.
     */
    protected static final Map mapEntityTypes = Maps.newHashMap();

    /*
     * Entity Player fields & methods.
     */
    protected static ReflectField ENTITY_PLAYER_CONNECTION_FIELD;
    /**
     * Final and assigned exactly once, after the version branch, because the getter name is the
     * same table entry for every version; only the class it is looked up on changes.
     */
    protected static final ReflectMethod CRAFT_PLAYER_GET_HANDLE_METHOD;

    /*
     * Player Connection fields & methods.
     */
    protected static ReflectField PLAYER_CONNECTION_NETWORK_MANAGER_FIELD;
    /**
     * Not final because one of three version ranges below picks it; every choice takes a single
     * parameter of the packet class.
     */
    protected static ReflectMethod PLAYER_CONNECTION_SEND_PACKET_METHOD;

    /*
     * Network Manager fields.
     */
    protected static ReflectField NETWORK_MANAGER_CHANNEL_FIELD;

    static {
        // Decode the packed lookup table: each entry is a two-char length followed by its chars
        int index = 0;
        // Both loops below assume this literal is exactly 1552 chars long: a shorter one makes
        // encoded[i] throw, and a longer one leaves its tail unread.
        char[] encoded = "\u1ec4\u1ec6\u1f1a\u1f05\u1f12\u1f00\u1f05\u1eff\u1efd\u1f10\u1f13\u1f0e\u1ec4\u1ec5\u1f09\u1f12\u1f00\u1f09\u1f0e\u1f11\u1f05\u1f10\u1f09\u1ec4\u1eca\u1f00\u1f13\u1f12\u1f07\u1f09\u1f15\u1ec4\u1ecc\u1f0f\u1f12\u1f13\u1f1b\u1efe\u1efd\u1f08\u1f08\u1ec4\u1ecb\u1eff\u1f0e\u1f09\u1f09\u1f14\u1f09\u1f0e\u1ec4\u1ecc\u1f1a\u1f05\u1f08\u1f08\u1efd\u1f0b\u1f09\u1f0e\u1ec4\u1ed6\u1f19\u1ef2\u23ef\u23f9\u23f4\u23f4\u23f3\u23ee\u23f0\u1ee9\u1ee0\u1ea4\u1f09\u1ef2\u23f0\u1ee5\u23f0\u23f5\u1ea4\u1f12\u1f11\u1f0f\u1ea4\u1ee5\u1ef2\u1ea4\u1ec4\u1ed2\u1f09\u1f08\u1f00\u1f09\u1f0e\u1ee3\u1f0b\u1f19\u1efd\u1f0e\u1f00\u1f05\u1efd\u1f12\u1ec4\u1eca\u1f14\u1efd\u1f0e\u1f0e\u1f13\u1f10\u1ec4\u1ec6\u1f11\u1efd\u1f0b\u1f11\u1efd\u1ee3\u1eff\u1f19\u1efe\u1f09\u1ec4\u1ec8\u1f09\u1ef2\u23f0\u1ee5\u23f0\u23f5\u1f14\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1ec4\u1ec9\u1f1b\u1f05\u1f10\u1eff\u1f0c\u1ec4\u1ec0\u1f11\u1f19\u1f08\u1f09\u1ec4\u1ec6\u1f14\u1f19\u1f0a\u1f0a\u1f09\u1f0e\u1f0a\u1f05\u1f0f\u1f0c\u1ec4\u1ec9\u1f0f\u1f10\u1f0e\u1efd\u1f15\u1ec4\u1ec7\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1f14\u1f09\u1efd\u1f0e\u1f08\u1ec4\u1ec6\u1f05\u1f08\u1f08\u1f19\u1f0f\u1f05\u1f13\u1f12\u1f09\u1f0e\u1ec4\u1ed3\u1f1b\u1f05\u1f10\u1f0c\u1f09\u1f0e\u1ee3\u1f0f\u1f07\u1f09\u1f08\u1f09\u1f10\u1f13\u1f12\u1ec4\u1ec5\u1f09\u1f12\u1f00\u1f09\u1f0e\u1f11\u1f05\u1f10\u1f09\u1ec4\u1eca\u1f14\u1efd\u1f0e\u1f0e\u1f13\u1f10\u1ec4\u1ec8\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1f0f\u1f05\u1f0b\u1f12\u1efd\u1f08\u1ec4\u1ebf\u1f14\u1f05\u1f0b\u1ec4\u1ecb\u1f00\u1f13\u1f08\u1f14\u1f0c\u1f05\u1f12\u1ec4\u1eca\u1f10\u1f19\u1f0e\u1f10\u1f08\u1f09\u1ec4\u1eca\u1f0f\u1f14\u1f05\u1f00\u1f09\u1f0e\u1ec4\u1eca\u1f0e\u1efd\u1efe\u1efe\u1f05\u1f10\u1ec4\u1ec6\u1f11\u1efd\u1f0b\u1f11\u1efd\u1ee3\u1eff\u1f19\u1efe\u1f09\u1ec4\u1ec9\u1f0f\u1f0c\u1f09\u1f09\u1f14\u1ec4\u1eca\u1f09\u1f1a\u1f13\u1f07\u1f09\u1f0e\u1ec4\u1ec6\u1f0f\u1f05\u1f08\u1f1a\u1f09\u1f0e\u1f0a\u1f05\u1f0f\u1f0c\u1ec4\u1ecc\u1f09\u1f12\u1f00\u1f09\u1f0e\u1f11\u1efd\u1f12\u1ec4\u1ea2\u242b\u1edf\u1f0a\u1edd\u1ee8\u1eec\u1edd\u1ea4\u1edd\u23f3\u1ea4\u1ee9\u1ef2\u23fa\u1ee5\u1edd\u23ee\u1ea4\u23f4\u1edd\u1edf\u1ee7\u1ee9\u23f0\u1ea4\u23f4\u1edd\u23ee\u1edd\u1ea4\u1ec4\u1ecb\u1eff\u1f0c\u1f05\u1eff\u1f07\u1f09\u1f12\u1ec4\u1ecb\u1eff\u1f0c\u1f05\u1eff\u1f07\u1f09\u1f12\u1ec4\u1ecc\u1f0f\u1f07\u1f09\u1f08\u1f09\u1f10\u1f13\u1f12\u1ec4\u1ec6\u23ef\u1ee9\u1ef2\u1ee0\u1f14\u1edd\u1edf\u1ee7\u1ee9\u23f0\u1ec4\u1ec9\u1f1b\u1f05\u1f10\u1eff\u1f0c\u1ec4\u1ece\u1ee9\u1ef2\u23f0\u1ee5\u23f0\u23f5\u1eb2\u1eff\u23ee\u1edd\u1eea\u23f0\u1f14\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1ec4\u1ec9\u1f08\u1f08\u1efd\u1f11\u1efd\u1ec4\u1ecc\u1f0f\u1f12\u1f13\u1f1b\u1efe\u1efd\u1f08\u1f08\u1ec4\u1ec7\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1f14\u1f09\u1efd\u1f0e\u1f08\u1ec4\u1ebf\u1f1a\u1f09\u1f1c\u1ec4\u1eca\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ec4\u1ecb\u1f0f\u1f12\u1f13\u1f1b\u1f11\u1efd\u1f12\u1ec4\u1edb\u1ef2\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1eb2\u23f4\u23ee\u23f3\u23f0\u23f3\u1edf\u23f3\u1ee8\u1eb2\u1f14\u1edd\u1edf\u1ee7\u1ee9\u23f0\u1ec4\u1eca\u1f00\u1f13\u1f12\u1f07\u1f09\u1f15\u1ec4\u1ec6\u1f1a\u1f05\u1f12\u1f00\u1f05\u1eff\u1efd\u1f10\u1f13\u1f0e\u1ec4\u1ec6\u1f05\u1f0e\u1f13\u1f12\u1ee3\u1f0b\u1f13\u1f08\u1f09\u1f11\u1ec4\u1ebe\u1eb6\u1ea4\u1ec4\u1ebf\u1eff\u1f13\u1f00\u1ec4\u1ebf\u1eff\u1f13\u1f1b\u1ec4\u1ec9\u1f0f\u1f0d\u1f19\u1f05\u1f00\u1ec4\u1ed3\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ee3\u1f1a\u1f05\u1f08\u1f08\u1efd\u1f0b\u1f09\u1f0e\u1ec4\u1ec6\u1f14\u1f13\u1f08\u1efd\u1f0e\u1ee3\u1efe\u1f09\u1efd\u1f0e\u1ec4\u1ec0\u1f1b\u1f13\u1f08\u1f0a\u1ec4\u1ec9\u1f0f\u1f0d\u1f19\u1f05\u1f00\u1ec4\u1eca\u1f13\u1eff\u1f09\u1f08\u1f13\u1f10\u1ec4\u1ec6\u1f05\u1f08\u1f08\u1f19\u1f0f\u1f05\u1f13\u1f12\u1f09\u1f0e\u1ec4\u1ec9\u1efe\u1f08\u1efd\u1f16\u1f09\u1ec4\u1eda\u1ef2\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1eb2\u1f12\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1f11\u1edd\u1ef2\u1edd\u1eeb\u1ee9\u23ee\u1ec4\u1ec9\u1f0c\u1f13\u1f0e\u1f0f\u1f09\u1ec4\u1ed2\u1f0f\u1f11\u1efd\u1f08\u1f08\u1ee3\u1f0a\u1f05\u1f0e\u1f09\u1efe\u1efd\u1f08\u1f08\u1ec4\u1ed4\u23f4\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1eff\u23f3\u1ef2\u1ef2\u1ee9\u1edf\u23f0\u1ee5\u23f3\u1ef2\u1ec4\u1ed3\u1f1b\u1f05\u1f10\u1f0c\u1f09\u1f0e\u1ee3\u1f0f\u1f07\u1f09\u1f08\u1f09\u1f10\u1f13\u1f12\u1ec4\u1ebf\u1efe\u1efd\u1f10\u1ec4\u1eca\u1f1b\u1f05\u1f10\u1f0c\u1f09\u1f0e\u1ec4\u1ebf\u1f1a\u1f09\u1f1c\u1ec4\u1ec9\u1efe\u1f08\u1efd\u1f16\u1f09\u1ec4\u1ec6\u1f05\u1f0e\u1f13\u1f12\u1ee3\u1f0b\u1f13\u1f08\u1f09\u1f11\u1ec4\u1ec8\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ee3\u1f0c\u1f13\u1f0e\u1f0f\u1f09\u1ec4\u1ec0\u1f0c\u1f19\u1f0f\u1f07\u1ec4\u1ed1\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1eff\u1f0e\u1f15\u1f0f\u1f10\u1efd\u1f08\u1ec4\u1ec9\u1efd\u1f0e\u1f0e\u1f13\u1f1b\u1ec4\u1ec7\u1eff\u1efd\u1f1a\u1f09\u1ee3\u1f0f\u1f14\u1f05\u1f00\u1f09\u1f0e\u1ec4\u1ecc\u1f0f\u1f07\u1f09\u1f08\u1f09\u1f10\u1f13\u1f12\u1ec4\u1ebf\u1f09\u1f0b\u1f0b\u1ec4\u1ec8\u1f11\u1f19\u1f0f\u1f0c\u1f0e\u1f13\u1f13\u1f11\u1ee3\u1eff\u1f13\u1f1b\u1ec4\u1ebf\u1f14\u1f05\u1f0b\u1ec4\u1ed2\u1f0f\u1f11\u1efd\u1f08\u1f08\u1ee3\u1f0a\u1f05\u1f0e\u1f09\u1efe\u1efd\u1f08\u1f08\u1ec4\u1eca\u1f1b\u1f05\u1f10\u1f0c\u1f09\u1f0e\u1ec4\u1ebd\u1edd\u1ec4\u1ebd\u1ede\u1ec4\u1ec0\u1f11\u1f19\u1f08\u1f09\u1ec4\u1eca\u1f0e\u1efd\u1efe\u1efe\u1f05\u1f10\u1ec4\u1ec5\u1eeb\u1ee9\u23f0\u1f0c\u1edd\u1ef2\u1ee0\u1ee8\u1ee9\u1ec4\u1ed4\u1f14\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1eff\u23f3\u1ef2\u1ef2\u1ee9\u1edf\u23f0\u1ee5\u23f3\u1ef2\u1ec4\u1ece\u1ee9\u1ef2\u23f0\u1ee5\u23f0\u23f5\u1eb2\u1eff\u23ee\u1edd\u1eea\u23f0\u1f14\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1ec4\u1ec9\u1f0f\u1f08\u1f05\u1f11\u1f09\u1ec4\u1eb1\u23ef\u1ee9\u23ee\u23fa\u1ee9\u23ee\u1eb2\u1ef2\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1eb2\u1f0f\u1ee9\u23ee\u23fa\u1ee9\u23ee\u1eff\u23f3\u1ef1\u1ef1\u23f3\u1ef2\u1f14\u1edd\u1edf\u1ee7\u1ee9\u23f0\u1f08\u1ee5\u23ef\u23f0\u1ee9\u1ef2\u1ee9\u23ee\u1f05\u1ef1\u23f4\u1ee8\u1ec4\u1ed2\u1f0f\u1f07\u1f09\u1f08\u1f09\u1f10\u1f13\u1f12\u1ee3\u1f0c\u1f13\u1f0e\u1f0f\u1f09\u1ec4\u1ecc\u1f0b\u1f19\u1efd\u1f0e\u1f00\u1f05\u1efd\u1f12\u1ec4\u1ebd\u1ea4\u1ec4\u1ec0\u1f0c\u1f19\u1f0f\u1f07\u1ec4\u1eca\u1f0f\u1efd\u1f08\u1f11\u1f13\u1f12\u1ec4\u1ec6\u1f0f\u1f05\u1f08\u1f1a\u1f09\u1f0e\u1f0a\u1f05\u1f0f\u1f0c\u1ec4\u1ecb\u1f14\u1f0c\u1efd\u1f12\u1f10\u1f13\u1f11\u1ec4\u1ec8\u1f11\u1f19\u1f0f\u1f0c\u1f0e\u1f13\u1f13\u1f11\u1ee3\u1eff\u1f13\u1f1b\u1ec4\u1ecc\u1f09\u1f12\u1f00\u1f09\u1f0e\u1f11\u1efd\u1f12\u1ec4\u1ecb\u1f00\u1f0e\u1f13\u1f1b\u1f12\u1f09\u1f00\u1ec4\u1ebf\u1eff\u1f13\u1f1b\u1ec4\u1ec9\u1f0c\u1f13\u1f0e\u1f0f\u1f09\u1ec4\u1ec9\u1f08\u1f08\u1efd\u1f11\u1efd\u1ec4\u1ec9\u1f0f\u1f10\u1f0e\u1efd\u1f15\u1ec4\u1ec9\u1f0f\u1f08\u1f05\u1f11\u1f09\u1ec4\u1ed1\u1f10\u1f0e\u1f13\u1f14\u1f05\u1eff\u1efd\u1f08\u1ee3\u1f0a\u1f05\u1f0f\u1f0c\u1ec4\u1ecb\u1edf\u1eec\u1edd\u1ef2\u1ef2\u1ee9\u1ee8\u1ec4\u1ed1\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1eff\u1f0e\u1f15\u1f0f\u1f10\u1efd\u1f08\u1ec4\u1ed2\u1f0f\u1f07\u1f09\u1f08\u1f09\u1f10\u1f13\u1f12\u1ee3\u1f0c\u1f13\u1f0e\u1f0f\u1f09\u1ec4\u1ed3\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ee3\u1f1a\u1f05\u1f08\u1f08\u1efd\u1f0b\u1f09\u1f0e\u1ec4\u1ed5\u23ef\u1ee9\u23ee\u23fa\u1ee9\u23ee\u1eb2\u1ee8\u1ee9\u23fa\u1ee9\u1ee8\u1eb2\u1f09\u1ef2\u23f0\u1ee5\u23f0\u23f5\u1f14\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1ec4\u1ec9\u1efd\u1f0e\u1f0e\u1f13\u1f1b\u1ec4\u1ec6\u1f14\u1f13\u1f08\u1efd\u1f0e\u1ee3\u1efe\u1f09\u1efd\u1f0e\u1ec4\u1ecc\u1f0a\u1f05\u1f0e\u1f09\u1f1b\u1f13\u1f0e\u1f07\u1ec4\u1ec8\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ee3\u1f0c\u1f13\u1f0e\u1f0f\u1f09\u1ec4\u1ed2\u1ef2\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1f11\u1edd\u1ef2\u1edd\u1eeb\u1ee9\u23ee\u1ec4\u1eca\u1f14\u1edd\u1edf\u1ee7\u1ee9\u23f0\u1ec4\u1ec8\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1f0f\u1f05\u1f0b\u1f12\u1efd\u1f08\u1ec4\u1ecc\u1f0a\u1f05\u1f0e\u1f09\u1efe\u1efd\u1f08\u1f08\u1ec4\u1ecc\u1f1a\u1f05\u1f08\u1f08\u1efd\u1f0b\u1f09\u1f0e\u1ec4\u1eca\u1f13\u1eff\u1f09\u1f08\u1f13\u1f10\u1ec4\u1ebf\u1efe\u1efd\u1f10\u1ec4\u1ec9\u1f0f\u1f0c\u1f09\u1f09\u1f14\u1ec4\u1ec0\u1f1b\u1f13\u1f08\u1f0a\u1ec4\u1eca\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ec4\u1ebf\u1f09\u1f0b\u1f0b\u1ec4\u1ec8\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1f00\u1f0e\u1efd\u1f0b\u1f13\u1f12\u1ec4\u1ec6\u1f14\u1f05\u1f0b\u1ee3\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ec4\u1ed2\u1f12\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1f11\u1edd\u1ef2\u1edd\u1eeb\u1ee9\u23ee\u1ec4\u1ea3\u23ef\u1ee9\u23ee\u23fa\u1ee9\u23ee\u1eb2\u1ef2\u1ee9\u23f0\u23fb\u23f3\u23ee\u1ee7\u1eb2\u1f14\u1ee8\u1edd\u23f5\u1ee9\u23ee\u1eff\u23f3\u1ef2\u1ef2\u1ee9\u1edf\u23f0\u1ee5\u23f3\u1ef2\u1ec4\u1ebe\u1eb6\u1ea4\u1ec4\u1ed2\u1f09\u1f08\u1f00\u1f09\u1f0e\u1ee3\u1f0b\u1f19\u1efd\u1f0e\u1f00\u1f05\u1efd\u1f12\u1ec4\u1ec8\u1f09\u1f12\u1f00\u1f09\u1f0e\u1ee3\u1f00\u1f0e\u1efd\u1f0b\u1f13\u1f12\u1ec4\u1ecb\u1eff\u1f0e\u1f09\u1f09\u1f14\u1f09\u1f0e\u1ec4\u1ec7\u1eff\u1efd\u1f1a\u1f09\u1ee3\u1f0f\u1f14\u1f05\u1f00\u1f09\u1f0e\u1ec4\u1ecc\u1f0a\u1f05\u1f0e\u1f09\u1f1b\u1f13\u1f0e\u1f07\u1ec4\u1ecb\u1f0f\u1f12\u1f13\u1f1b\u1f11\u1efd\u1f12\u1ec4\u1eca\u1f09\u1f1a\u1f13\u1f07\u1f09\u1f0e\u1ec4\u1ecc\u1f0b\u1f19\u1efd\u1f0e\u1f00\u1f05\u1efd\u1f12\u1ec4\u1eca\u1f0f\u1f14\u1f05\u1f00\u1f09\u1f0e\u1ec4\u1ec6\u1f14\u1f05\u1f0b\u1ee3\u1f16\u1f13\u1f11\u1efe\u1f05\u1f09\u1ec4\u1ecc\u1f0a\u1f05\u1f0e\u1f09\u1efe\u1efd\u1f08\u1f08"
                .toCharArray();
        // First pass maps each char in place through a fixed chain of additions, subtractions and
        // two XORs; the char cast cuts the int back to 16 bits, so wraparound is part of the
        // mapping, and the steps must keep this order because XOR and addition do not commute.
        for (int i = 0; i < 1552; i++) {
            encoded[i] = (char) (((encoded[i] - 42305 - 58773 - 5173 + 38710 - 31193 - 32505 + 56138 ^ 0x4cdb) - 29723 + 36429
                    ^ 0xa67f) + 38511);
        }
        // Copies the mapped chars into a fresh array through a String, so the record reader below
        // works on the finished text.
        char[] decoded = new String(encoded).toCharArray();
        int length;
        // Second pass reads length-prefixed records; pos moves past the two header chars inside
        // the body and past the record's chars in the update, so each iteration starts exactly on
        // the next header.
        for (int pos = 0; pos < 1552; pos += length) {
            // The high half of the length comes first, then the low half.
            char high = decoded[pos++];
            char low = decoded[pos++];
            // Because low is at most 0xFFFF, ~low has all upper 16 bits set, so the mask leaves
            // high << 16 untouched and length is just high * 65536 + low; a header of high = 0,
            // low = 7 gives a 7-char record.
            length = (high << 16 & ~low) + low;
            char[] chars = new char[length];
            // Copies the record's chars that follow the header; a record that runs past the end of
            // decoded throws here.
            for (int j = 0; j < length; j++) {
                chars[j] = decoded[pos + j];
            }
            // Records are stored in reading order, so each index used below means the n-th record
            // of the packed literal.
            lookupNames[index++] = new String(chars);
        }

        // Locals carry the resolved classes past the branch into the getter and send-method
        // lookups that follow it.
        Class<?> entityPlayerClass, playerConnectionClass, networkManagerClass, craftPlayerClass, packetClass;

        // From version 17 on, classes come through getNMClass and the connection chain is found by
        // field type rather than by name.
        if (Version.afterOrEqual(17)) {
            entityPlayerClass = ReflectionUtil.getNMClass(lookupNames[109]);
            playerConnectionClass = ReflectionUtil.getNMClass(lookupNames[128]);
            craftPlayerClass = ReflectionUtil.getObcClass(lookupNames[86]);
            networkManagerClass = ReflectionUtil.getNMClass(lookupNames[59]);
            // Chained assignment stores the packet class in the static field for sendPacket and in
            // the local for the send-method lookup.
            packetClass = PACKET_CLASS = ReflectionUtil.getNMClass(lookupNames[44]);

            // Takes the first declared field whose type is the connection class or one of its
            // supertypes, in the order getDeclaredFields returns them; if none matches, the handle
            // stays null.
            for (Field f : entityPlayerClass.getDeclaredFields()) {
                if (f.getType().isAssignableFrom(playerConnectionClass)) {
                    // Binds by the found field's name, so the handle targets the same field the
                    // scan matched.
                    ENTITY_PLAYER_CONNECTION_FIELD = new ReflectField(entityPlayerClass, f.getName());
                    break;
                }
            }

            // From v1_20_R2 the network manager field is sought on the class named by
            // lookupNames[88] instead of the connection class; getDeclaredFields lists only fields
            // a class declares itself, so the scan must run on the declaring class.
            if (Version.afterOrEqual(Version.v1_20_R2)) {
                Class<?> serverCommonPacketListenerImplClass = ReflectionUtil.getNMClass(lookupNames[88]);
                for (Field f : serverCommonPacketListenerImplClass.getDeclaredFields()) {
                    if (f.getType().isAssignableFrom(networkManagerClass)) {
                        PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(f);
                        break;
                    }
                }
            } else {
                // Same first-match type scan for the network manager field, run directly on the
                // connection class before v1_20_R2.
                for (Field f : playerConnectionClass.getDeclaredFields()) {
                    if (f.getType().isAssignableFrom(networkManagerClass)) {
                        PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(f);
                        break;
                    }
                }
            }

            // Same first-match scan for the field holding the netty Channel, which getPipeline
            // reads at the end of its chain.
            for (Field f : networkManagerClass.getDeclaredFields()) {
                if (f.getType().isAssignableFrom(Channel.class)) {
                    NETWORK_MANAGER_CHANNEL_FIELD = new ReflectField(f);
                    break;
                }
            }
        } else {
            // Before 17, every class comes through getNMSClass and every field is bound by an
            // exact name from the table, so these entries must match the server's own names for
            // that range.
            entityPlayerClass = ReflectionUtil.getNMSClass(lookupNames[10]);
            playerConnectionClass = ReflectionUtil.getNMSClass(lookupNames[85]);
            craftPlayerClass = ReflectionUtil.getObcClass(lookupNames[37]);
            networkManagerClass = ReflectionUtil.getNMSClass(lookupNames[127]);
            packetClass = PACKET_CLASS = ReflectionUtil.getNMSClass(lookupNames[115]);

            // The three fixed names below stand in for the three type scans used in the 17+
            // branch.
            ENTITY_PLAYER_CONNECTION_FIELD = new ReflectField(entityPlayerClass, lookupNames[62]);

            PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(playerConnectionClass, lookupNames[114]);

            NETWORK_MANAGER_CHANNEL_FIELD = new ReflectField(networkManagerClass, lookupNames[105]);
        }

        // Looked up with no parameters on whichever craft player class the branch resolved;
        // getPlayerConnection calls it to get the server-side player.
        CRAFT_PLAYER_GET_HANDLE_METHOD = new ReflectMethod(craftPlayerClass, lookupNames[84], new Class[0]);

        // Three version ranges select the send method's name: v1_20_R2 and later, 18 and later,
        // and everything older; the tests run in this order and the first match wins.
        if (Version.afterOrEqual(Version.v1_20_R2)) {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, lookupNames[81], new Class[]{packetClass});
        } else if (Version.afterOrEqual(18)) {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, lookupNames[80], new Class[]{packetClass});
        } else {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, lookupNames[35], new Class[]{packetClass});
        }

        // Each entry maps an entity name, matched later against EntityType.name(), to a Pair of
        // type id (key) and height (value); versions up to 12 get this table and later versions
        // the other one.
        if (Version.beforeOrEqual(12)) {
            // For example, a type whose name equals this entry gives getEntityTypeId 65 and
            // getEntityHeight 0.9f.
            mapEntityTypes.put(lookupNames[64], new Pair(65, 0.9f));
            mapEntityTypes.put(lookupNames[67], new Pair(61, 1.8f));
            mapEntityTypes.put(lookupNames[73], new Pair(59, 0.5f));
            mapEntityTypes.put(lookupNames[32], new Pair(93, 0.7f));
            mapEntityTypes.put(lookupNames[50], new Pair(92, 1.4f));
            mapEntityTypes.put(lookupNames[132], new Pair(50, 1.7f));
            mapEntityTypes.put(lookupNames[45], new Pair(31, 1.39648f));
            mapEntityTypes.put(lookupNames[7], new Pair(4, 2.9f));
            mapEntityTypes.put(lookupNames[125], new Pair(63, 8f));
            mapEntityTypes.put(lookupNames[30], new Pair(58, 2.9f));
            mapEntityTypes.put(lookupNames[18], new Pair(67, 0.3f));
            mapEntityTypes.put(lookupNames[136], new Pair(34, 1.95f));
            mapEntityTypes.put(lookupNames[100], new Pair(100, 1.6f));
            mapEntityTypes.put(lookupNames[70], new Pair(23, 1.95f));
            mapEntityTypes.put(lookupNames[57], new Pair(37, 1.95f));
            mapEntityTypes.put(lookupNames[38], new Pair(103, 1.87f));
            mapEntityTypes.put(lookupNames[9], new Pair(62, 0.51000005f));
            mapEntityTypes.put(lookupNames[12], new Pair(32, 1.6f));
            mapEntityTypes.put(lookupNames[76], new Pair(96, 1.4f));
            mapEntityTypes.put(lookupNames[119], new Pair(98, 0.7f));
            mapEntityTypes.put(lookupNames[8], new Pair(105, 0.9f));
            mapEntityTypes.put(lookupNames[77], new Pair(90, 0.9f));
            mapEntityTypes.put(lookupNames[139], new Pair(57, 1.8f));
            mapEntityTypes.put(lookupNames[111], new Pair(102, 1.4f));
            mapEntityTypes.put(lookupNames[83], new Pair(101, 0.5f));
            mapEntityTypes.put(lookupNames[121], new Pair(91, 1.3f));
            mapEntityTypes.put(lookupNames[29], new Pair(60, 0.3f));
            mapEntityTypes.put(lookupNames[74], new Pair(51, 1.99f));
            mapEntityTypes.put(lookupNames[89], new Pair(28, 1.6f));
            mapEntityTypes.put(lookupNames[103], new Pair(55, 0.51000005f));
            mapEntityTypes.put(lookupNames[135], new Pair(97, 1.9f));
            mapEntityTypes.put(lookupNames[90], new Pair(68, 0.85f));
            mapEntityTypes.put(lookupNames[24], new Pair(52, 0.9f));
            mapEntityTypes.put(lookupNames[55], new Pair(94, 1.8f));
            mapEntityTypes.put(lookupNames[102], new Pair(6, 1.99f));
            mapEntityTypes.put(lookupNames[41], new Pair(35, 0.95f));
            mapEntityTypes.put(lookupNames[5], new Pair(120, 1.95f));
            mapEntityTypes.put(lookupNames[47], new Pair(99, 2.7f));
            mapEntityTypes.put(lookupNames[0], new Pair(36, 1.95f));
            mapEntityTypes.put(lookupNames[36], new Pair(66, 1.95f));
            mapEntityTypes.put(lookupNames[65], new Pair(64, 3.5f));
            mapEntityTypes.put(lookupNames[17], new Pair(5, 2.4f));
            mapEntityTypes.put(lookupNames[122], new Pair(95, 0.85f));
            mapEntityTypes.put(lookupNames[42], new Pair(54, 1.95f));
            mapEntityTypes.put(lookupNames[69], new Pair(29, 1.6f));
            mapEntityTypes.put(lookupNames[108], new Pair(27, 1.95f));
            mapEntityTypes.put(lookupNames[106], new Pair(200, 2.0f));
            mapEntityTypes.put(lookupNames[72], new Pair(10, 0.5f));
            mapEntityTypes.put(lookupNames[3], new Pair(11, 0.25f));
            mapEntityTypes.put(lookupNames[75], new Pair(7, 0.25f));
            mapEntityTypes.put(lookupNames[117], new Pair(12, 1.0f));
            mapEntityTypes.put(lookupNames[78], new Pair(13, 0.3125f));
            mapEntityTypes.put(lookupNames[40], new Pair(14, 0.25f));
            mapEntityTypes.put(lookupNames[116], new Pair(15, 0.25f));
            mapEntityTypes.put(lookupNames[112], new Pair(22, 0.25f));
        } else {
            // Same Pair layout for versions after 12; for example, a type whose name equals this
            // entry yields id 3 and height 0.9f.
            mapEntityTypes.put(lookupNames[120], new Pair(3, 0.9f));
            mapEntityTypes.put(lookupNames[58], new Pair(4, 1.8f));
            mapEntityTypes.put(lookupNames[133], new Pair(6, 0.5f));
            mapEntityTypes.put(lookupNames[33], new Pair(7, 0.7f));
            mapEntityTypes.put(lookupNames[49], new Pair(8, 0.3f));
            mapEntityTypes.put(lookupNames[99], new Pair(9, 1.4f));
            mapEntityTypes.put(lookupNames[4], new Pair(10, 1.7f));
            mapEntityTypes.put(lookupNames[2], new Pair(11, 1.39648f));
            mapEntityTypes.put(lookupNames[22], new Pair(12, 0.6f));
            mapEntityTypes.put(lookupNames[98], new Pair(14, 1.95f));
            mapEntityTypes.put(lookupNames[130], new Pair(15, 2.9f));
            mapEntityTypes.put(lookupNames[131], new Pair(17, 8f));
            mapEntityTypes.put(lookupNames[97], new Pair(18, 2.9f));
            mapEntityTypes.put(lookupNames[1], new Pair(19, 0.3f));
            mapEntityTypes.put(lookupNames[28], new Pair(21, 1.95f));
            mapEntityTypes.put(lookupNames[60], new Pair(28, 1.6f));
            mapEntityTypes.put(lookupNames[92], new Pair(30, 1.95f));
            mapEntityTypes.put(lookupNames[16], new Pair(31, 1.95f));
            mapEntityTypes.put(lookupNames[101], new Pair(36, 1.87f));
            mapEntityTypes.put(lookupNames[26], new Pair(38, 0.51000005f));
            mapEntityTypes.put(lookupNames[82], new Pair(46, 1.6f));
            mapEntityTypes.put(lookupNames[96], new Pair(47, 1.4f));
            mapEntityTypes.put(lookupNames[56], new Pair(48, 0.7f));
            mapEntityTypes.put(lookupNames[19], new Pair(50, 0.9f));
            mapEntityTypes.put(lookupNames[21], new Pair(51, 0.9f));
            mapEntityTypes.put(lookupNames[13], new Pair(52, 0.7f));
            mapEntityTypes.put(lookupNames[126], new Pair(53, 1.8f));
            mapEntityTypes.put(lookupNames[53], new Pair(54, 1.4f));
            mapEntityTypes.put(lookupNames[25], new Pair(56, 0.5f));
            mapEntityTypes.put(lookupNames[93], new Pair(57, 0.4f));
            mapEntityTypes.put(lookupNames[27], new Pair(58, 1.3f));
            mapEntityTypes.put(lookupNames[94], new Pair(61, 0.3f));
            mapEntityTypes.put(lookupNames[34], new Pair(62, 1.99f));
            mapEntityTypes.put(lookupNames[107], new Pair(63, 1.6f));
            mapEntityTypes.put(lookupNames[87], new Pair(64, 0.51000005f));
            mapEntityTypes.put(lookupNames[43], new Pair(66, 1.9f));
            mapEntityTypes.put(lookupNames[137], new Pair(68, 0.85f));
            mapEntityTypes.put(lookupNames[138], new Pair(69, 0.9f));
            mapEntityTypes.put(lookupNames[51], new Pair(70, 1.8f));
            mapEntityTypes.put(lookupNames[14], new Pair(71, 1.99f));
            mapEntityTypes.put(lookupNames[104], new Pair(72, 0.4f));
            mapEntityTypes.put(lookupNames[23], new Pair(73, 0.4f));
            mapEntityTypes.put(lookupNames[66], new Pair(78, 0.95f));
            mapEntityTypes.put(lookupNames[118], new Pair(79, 1.95f));
            mapEntityTypes.put(lookupNames[68], new Pair(80, 2.7f));
            mapEntityTypes.put(lookupNames[46], new Pair(81, 1.95f));
            mapEntityTypes.put(lookupNames[11], new Pair(82, 1.95f));
            mapEntityTypes.put(lookupNames[79], new Pair(83, 3.5f));
            mapEntityTypes.put(lookupNames[63], new Pair(84, 2.4f));
            mapEntityTypes.put(lookupNames[54], new Pair(86, 0.85f));
            mapEntityTypes.put(lookupNames[123], new Pair(87, 1.95f));
            mapEntityTypes.put(lookupNames[113], new Pair(88, 1.6f));
            mapEntityTypes.put(lookupNames[52], new Pair(89, 1.95f));
            mapEntityTypes.put(lookupNames[95], new Pair(90, 0.5f));
            // From here, ids 51, 61, 62, 63, 64 and 72 repeat ones used earlier in this table,
            // each with a different height; lookups go by name, so the keys do not collide, but
            // the map cannot be read backwards by id.
            mapEntityTypes.put(lookupNames[71], new Pair(51, 2.0f));
            mapEntityTypes.put(lookupNames[110], new Pair(60, 0.5f));
            mapEntityTypes.put(lookupNames[39], new Pair(61, 0.25f));
            mapEntityTypes.put(lookupNames[124], new Pair(62, 0.25f));
            mapEntityTypes.put(lookupNames[140], new Pair(63, 1.0f));
            mapEntityTypes.put(lookupNames[61], new Pair(64, 0.3125f));
            mapEntityTypes.put(lookupNames[15], new Pair(65, 0.25f));
            mapEntityTypes.put(lookupNames[20], new Pair(72, 0.25f));
            mapEntityTypes.put(lookupNames[134], new Pair(76, 0.25f));
        }

    }

    @Override
    public float getEntityHeight(EntityType type) {
        if (type == null) {
            return 0;
        }
        // Keys were put as the table's name strings, so only an exact match with the enum constant
        // name finds an entry.
        String entityType = type.name();
        if (mapEntityTypes.containsKey(entityType)) {
            Pair pair = (Pair) mapEntityTypes.get(entityType);
            // The raw map forces this cast and unboxing; the stored value comes from the float
            // literal passed to Pair.
            return (Float) pair.getValue();
        }
        return 0;
    }

    /**
     * Guarded by the static flag, so at most one PacketListener is built; init() sets the same
     * flag, so initialize() called after a successful init() returns without building one.
     */
    public void initialize() {
        if (initialized) {
            return;
        }

        // The flag is set before the listener is built, so a second call returns early even if
        // construction throws.
        initialized = true;

        packetListener = new PacketListener();
    }

    @Override
    public Object getPlayerConnection(Player player) {
        // Unwraps the Bukkit player to the server-side player through the resolved getter, then
        // reads its connection field; getPipeline and sendPacket both start here.
        Object entityPlayer = CRAFT_PLAYER_GET_HANDLE_METHOD.invoke(player, new Object[0]);
        return ENTITY_PLAYER_CONNECTION_FIELD.getValue(entityPlayer);
    }

    /**
     * This method will attempt to initialize the NMS entity handler for the current server version.
     */
    public static void init() {
        try {
            AbstractNmsEntity abstractNMS;
            // Subclass chosen by version: below 9, below 17, or 17 and later; each version lands
            // in exactly one branch.
            if (Version.before(9)) {
                abstractNMS = new NMS_1_8();
            } else if (Version.before(17)) {
                abstractNMS = new NMS_1_9();
            } else {
                abstractNMS = new NMS_1_17();
            }
            // Registers the instance through the parent's init; the flag is set only after this
            // returns, so any exception leaves isInitialized() false.
            NMSEntity.init(abstractNMS);

            initialized = true;
        } catch (Exception e) {
            // Failures are logged with the server name and version rather than rethrown, so
            // callers must check isInitialized().
            EvvaLia.getInstance().getLogger().error(lookupNames[6] +
                    Bukkit.getName() + lookupNames[91] + BukkitVersion.getNMSVersion() +
                    lookupNames[48] + e);
        }
    }

    @Override
    public int getEntityTypeId(EntityType type) {
        // Returns -1 for null or unlisted types; every stored id is non-negative, so -1 cannot be
        // mistaken for a real id.
        if (type == null) {
            return -1;
        }
        String entityType = type.name();
        // Shares mapEntityTypes with getEntityHeight, reading the Pair key instead of its value.
        if (mapEntityTypes.containsKey(entityType)) {
            Pair pair = (Pair) mapEntityTypes.get(entityType);
            return (Integer) pair.getKey();
        }
        return -1;
    }

    @Override
    public ChannelPipeline getPipeline(Player player) {
        // Walks the chain player, connection, network manager and netty Channel; no step checks
        // for null, so a handle left null by the field scans surfaces here as an exception.
        Object playerConnection = getPlayerConnection(player);
        Object networkManager = PLAYER_CONNECTION_NETWORK_MANAGER_FIELD.getValue(playerConnection);
        Channel channel = (Channel) NETWORK_MANAGER_CHANNEL_FIELD.getValue(networkManager);
        ChannelPipeline pipeline = channel.pipeline();
        return pipeline;
    }

    @Override
    public boolean isInitialized() {
        // Reports the static flag shared by init() and initialize().
        return initialized;
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Offline players, null packets and objects that are not packets are dropped silently,
        // before any reflection runs.
        if (player == null || !player.isOnline()) {
            return;
        }
        if (packet == null) {
            return;
        }
        // Tests against the same packet class the send method was looked up with, so invoke is
        // only reached with an argument of that type.
        if (!PACKET_CLASS.isAssignableFrom(packet.getClass())) {
            return;
        }
        // Any exception from the connection lookup or the send is logged at debug level with the
        // player's name and swallowed, so a failed send returns normally, like the early exits
        // above.
        try {
            Object playerConnection = getPlayerConnection(player);
            PLAYER_CONNECTION_SEND_PACKET_METHOD.invoke(playerConnection, new Object[]{packet});
        } catch (Exception e) {
            EvvaLia.getInstance().getLogger().debug(lookupNames[31] +
                    player.getName() + lookupNames[129] + e);
        }
    }
}
