/*
 * Lookup tables from enum ordinals to small case numbers, one array per enum, filled once when the
 * class is initialised. Entries for constants not listed stay 0.
 */
package app.utils.connman;

import t3.utils.proxy.ProxyType;

class EnumSwitchMaps {
   static final int[] $SwitchMap$t3$utils$connman$ClusterType;
   static final int[] $SwitchMap$t3$utils$proxy$ProxyType = new int[ProxyType.values().length];

   static {
      // Each assignment has its own try, so a constant missing from the enum at run time leaves
      // only that entry at 0 and does not stop class initialisation.
      try {
         $SwitchMap$t3$utils$proxy$ProxyType[ProxyType.HTTP.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$proxy$ProxyType[ProxyType.SOCKS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Cluster types are numbered REPLICA_SET 1, SHARDED_CLUSTER 2, DNS_SEEDLIST 3 and STANDALONE
      // 4.
      $SwitchMap$t3$utils$connman$ClusterType = new int[ClusterType.values().length];

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.REPLICA_SET.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.SHARDED_CLUSTER.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.DNS_SEEDLIST.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.STANDALONE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

   }
}
