/*
 * Reports on and tears down the process-wide LRMI transport state. Both methods read the transport
 * configuration and the runtime's protocol registry: one describes them as text, and the other
 * removes and stops the configured protocol's adapter.
 */
package com.gigaspaces.lrmi;

import com.gigaspaces.config.lrmi.ITransportConfig;
import com.j_spaces.core.service.ServiceConfigLoader;

public class TemporaryLRMIExtension
{

   public static String getMonitoringDetails()
   {
      ITransportConfig config = ServiceConfigLoader.getTransportConfiguration();
      ProtocolRegistry protocolRegistry = LRMIRuntime.getRuntime().getProtocolRegistry();
      StringBuilder strBuilder = new StringBuilder("protocolRegistry=");
      if (protocolRegistry.isEmpty())
      {
         strBuilder.append("no protocol adapter yet\n");
      }
      else
      {
         strBuilder.append(protocolRegistry.toString()).append("\n");
         strBuilder.append(protocolRegistry.getMonitoringDetails(config));
      }
      return strBuilder.toString();
   }

   public static void shutdown()
   {
      ITransportConfig config = ServiceConfigLoader.getTransportConfiguration();
      ProtocolRegistry protocolRegistry = LRMIRuntime.getRuntime().getProtocolRegistry();

      // Only the adapter registered under the configured protocol name is removed and shut down.
      // It leaves the registry before shutdown, and shutdown is skipped when nothing was
      // registered.
      ProtocolAdapter<?> pa = (ProtocolAdapter<?>) protocolRegistry.remove(config.getProtocolName());
      if (pa != null)
      {
         pa.shutdown();
      }

      DynamicSmartStub.shutdown();
   }

}
