// Mixin service bootstrap for the agent: names host.HostMixinService.
package host;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class HostMixinBootstrap implements IMixinServiceBootstrap {
  @Override public String getName() { return "HostAgent"; }
  @Override public String getServiceClassName() { return "host.HostMixinService"; }
  @Override public void bootstrap() {}
}
