/*
 * Keeps one shared bridge, registered with LCBridgeHolder when the class loads, that wraps
 * PublicChannel objects in LegendChannelAdapter and stores them by lower-cased name. Proxy, censor
 * and no-one-hears-you queries are answered from AdventureDetector, and each call to
 * createChannelManager hands this bridge to a new ChannelManagerImpl.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.lc.bridge.LCBridge;
import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ChannelBridgeImpl implements LCBridge {

   private static final ChannelBridgeImpl INSTANCE;

   LegendChannelAdapter defaultChannel;

   /**
    * Keys are lower-cased names, so two channels whose names differ only in case replace each
    * other.
    */
   final Map<String, LegendChannelAdapter> channelMap = new HashMap<>();

   private static int censorFlag = 32 >>> 165 | 32 << ~165 + 1;

   private static int censorDefault;

   private static int emptyArgCount = Integer.reverse(0);

   public boolean usingCensor() {
      // Uses censorFlag when AdventureDetector's censored word list is non-empty and censorDefault
      // otherwise; only the low bit of the chosen value decides the answer.
      return !AdventureDetector.censoredWords.get(new Object[emptyArgCount]).isEmpty() ? (censorFlag & 1) != 0 : (censorDefault & 1) != 0;
   }

   public static ChannelBridgeImpl getInstance() {
      return INSTANCE;
   }

   public void wrapAndSetChannel(PublicChannel channel) {
      this.channelMap.put(channel.getName().toLowerCase(), new LegendChannelAdapter(channel));
   }

   public void wrapAndSetDefaultChannel(PublicChannel channel) {
      this.defaultChannel = new LegendChannelAdapter(channel);
   }

   public boolean usingProxy() {
      return AdventureDetector.isProxyEnabled();
   }

   public boolean showNoOneHearsYou() {
      return AdventureDetector.settings.showNoOneHearsYou();
   }

   @Nullable
   public LegendChannelAdapter cachedChannel(PublicChannel channel) {
      // Lower-cases the name the same way wrapAndSetChannel does; returns null when no channel of
      // that name was wrapped.
      return this.channelMap.get(channel.getName().toLowerCase());
   }

   @Override
   public ChannelManagerBridge createChannelManager() {
      return new ChannelManagerImpl(this);
   }

   private ChannelBridgeImpl() {
   }

   static {
      censorDefault = Integer.reverse(0);
      // INSTANCE is assigned before LCBridgeHolder.init runs, so getInstance already returns it
      // during that call.
      LCBridgeHolder.init(INSTANCE = new ChannelBridgeImpl());
   }
}
