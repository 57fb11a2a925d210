/*
 * Lookup tables from enum ordinals to case numbers for four enums: the driver's
 * ClusterConnectionMode, UriScheme, ClusterType and AuthMechanism. They are built in one static
 * block when the class is initialised, and constants not listed keep 0. Numbering is local to each
 * table, so ClusterType differs from EnumSwitchMaps: DNS_SEEDLIST is 1 here and 3 there.
 */
package app.utils.connman;

import com.mongodb.connection.ClusterConnectionMode;

class ModeSwitchMaps {
   static final int[] $SwitchMap$t3$utils$connman$AuthMechanism;
   static final int[] $SwitchMap$t3$utils$connman$ClusterType;
   static final int[] $SwitchMap$t3$utils$connman$ConnectionStringType;
   static final int[] $SwitchMap$com$mongodb$connection$ClusterConnectionMode = new int[ClusterConnectionMode.values().length];

   static {
      // Here and in each block below, a constant missing at run time is caught, so only that entry
      // stays 0.
      try {
         // MULTIPLE maps to 1 and SINGLE to 2.
         $SwitchMap$com$mongodb$connection$ClusterConnectionMode[ClusterConnectionMode.MULTIPLE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mongodb$connection$ClusterConnectionMode[ClusterConnectionMode.SINGLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Indexed by UriScheme ordinals: STANDARD is 1 and SRV is 2.
      $SwitchMap$t3$utils$connman$ConnectionStringType = new int[UriScheme.values().length];

      try {
         $SwitchMap$t3$utils$connman$ConnectionStringType[UriScheme.STANDARD.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ConnectionStringType[UriScheme.SRV.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // DNS_SEEDLIST is 1, STANDALONE 2, SHARDED_CLUSTER 3 and REPLICA_SET 4.
      $SwitchMap$t3$utils$connman$ClusterType = new int[ClusterType.values().length];

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.DNS_SEEDLIST.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.STANDALONE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.SHARDED_CLUSTER.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$ClusterType[ClusterType.REPLICA_SET.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      // The eight mechanisms are numbered in the order listed, from KERBEROS 1 to X509 8; for
      // example SHA256 maps to 7.
      $SwitchMap$t3$utils$connman$AuthMechanism = new int[AuthMechanism.values().length];

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.KERBEROS.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.LDAP.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.MONGODB_AWS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.OIDC.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.NONE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.SHA1.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.SHA256.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.X509.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }

   }
}
