// Mixin service for the agent: class provider, bytecode provider and class tracker over the system class loader.
package host;

import java.io.*;
import java.net.URL;
import java.util.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
  static volatile IMixinTransformer transformer;
  private final IContainerHandle container = new ContainerHandleVirtual(getName());

  @Override public String getName() { return "HostAgent"; }
  @Override public boolean isValid() { return true; }
  @Override public void offer(IMixinInternal internal) {
    if (internal instanceof IMixinTransformerFactory f) transformer = f.createTransformer();
    super.offer(internal);
  }
  @Override protected ILogger createLogger(String name) { return new StderrLogger(name); }
  @Override public IClassProvider getClassProvider() { return this; }
  @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
  /**
   * No transformer provider or audit trail is offered; both getters give null.
   */
  @Override public ITransformerProvider getTransformerProvider() { return null; }
  @Override public IClassTracker getClassTracker() { return this; }
  @Override public IMixinAuditTrail getAuditTrail() { return null; }
  @Override public Collection<String> getPlatformAgents() { return List.of(); }
  @Override public IContainerHandle getPrimaryContainer() { return container; }
  @Override public InputStream getResourceAsStream(String name) { return MixinAgent.CL.getResourceAsStream(name); }

  @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }
  @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, MixinAgent.CL); }
  @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, MixinAgent.CL); }
  @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

  @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
  @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }
  /**
   * runTransformers is ignored: the node is always parsed from the untransformed class file found
   * through the system class loader, and a class with no such file raises ClassNotFoundException.
   */
  @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
    try (InputStream in = MixinAgent.CL.getResourceAsStream(name.replace('.', '/') + ".class")) {
      if (in == null) throw new ClassNotFoundException(name);
      ClassNode node = new ClassNode();
      new ClassReader(in).accept(node, flags);
      return node;
    }
  }

  /**
   * Invalid classes are not remembered, and getClassRestrictions reports no restriction for any
   * name.
   */
  @Override public void registerInvalidClass(String name) {}
  @Override public boolean isClassLoaded(String name) {
    String dotted = name.replace('/', '.');
    for (Class<?> c : MixinAgent.inst.getAllLoadedClasses()) if (c.getName().equals(dotted)) return true;
    return false;
  }
  @Override public String getClassRestrictions(String name) { return ""; }

  /** Mixin's messages on stderr, WARN and up unless -Dhost.mixin.log=INFO|DEBUG|TRACE. */
  static final class StderrLogger extends LoggerAdapterAbstract {
    private static final Level MIN = Level.valueOf(System.getProperty("host.mixin.log", "WARN").toUpperCase());
    StderrLogger(String id) { super(id); }
    @Override public String getType() { return "stderr"; }
    @Override public void catching(Level level, Throwable t) { log(level, "Catching", t); }
    @Override public void log(Level level, String message, Object... params) {
      FormattedMessage m = new FormattedMessage(message, params);
      log(level, m.getMessage(), m.getThrowable());
    }
    @Override public void log(Level level, String message, Throwable t) {
      if (level.compareTo(MIN) > 0) return;
      System.err.println("[" + getId() + "/" + level + "] " + message);
      if (t != null) t.printStackTrace(System.err);
    }
    @Override public <T extends Throwable> T throwing(T t) { log(Level.TRACE, "Throwing", t); return t; }
  }
}
