// Host glue: the loader's part of applying mixins, as a Java agent on the real Mixin library.
package host;

import com.google.gson.*;
import java.io.*;
import java.lang.instrument.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.regex.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.*;
import org.spongepowered.asm.mixin.Mixins;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Premain-Class. Argument {@code client} selects the client side, anything else the server. */
public final class MixinAgent {
  static Instrumentation inst;
  static final ClassLoader CL = ClassLoader.getSystemClassLoader();
  private static final Pattern TOML_CONFIG = Pattern.compile("config\\s*=\\s*[\"']([^\"']+)[\"'].*");
  private static final String[] SKIP = {"host/", "org/spongepowered/", "org/objectweb/asm/", "com/google/", "java/", "jdk/", "sun/"};

  public static void premain(String args, Instrumentation in) throws Exception {
    inst = in;
    Side side = "client".equalsIgnoreCase(args == null ? "" : args.trim()) ? Side.CLIENT : Side.SERVER;
    MixinBootstrap.init();
    if (HostMixinService.transformer == null) throw new IllegalStateException("Mixin offered no transformer factory");
    for (String config : configs(side)) Mixins.addConfiguration(config);
    MixinEnvironment.getDefaultEnvironment().setSide(side);
    Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
    gotoPhase.setAccessible(true);
    gotoPhase.invoke(null, Phase.INIT);
    gotoPhase.invoke(null, Phase.DEFAULT);
    in.addTransformer(new ClassFileTransformer() {
      @Override public byte[] transform(ClassLoader l, String name, Class<?> redefined, ProtectionDomain pd, byte[] b) {
        // Only classes first defined by the system class loader and outside the SKIP prefixes
        // reach Mixin; classes from other loaders and redefinitions pass unchanged.
        if (l != CL || redefined != null || name == null) return null;
        for (String p : SKIP) if (name.startsWith(p)) return null;
        String dotted = name.replace('/', '.');
        try {
          byte[] out = HostMixinService.transformer.transformClassBytes(dotted, dotted, b);
          return out == b ? null : out;
        } catch (Throwable t) { // the JVM would swallow it and load the class unmixed
          StringBuilder msg = new StringBuilder("Mixin failed on ").append(dotted);
          for (Throwable c = t; c != null && msg.length() < 4000; c = c.getCause()) msg.append("\n  caused by ").append(c);
          System.err.println("[mixin-agent] FATAL " + msg);
          return poison(b, msg.toString());
        }
      }
    });
  }

  /** The class, with a static initializer that throws: any use of it fails with the Mixin error. */
  private static byte[] poison(byte[] bytes, String msg) {
    ClassNode node = new ClassNode();
    new ClassReader(bytes).accept(node, 0);
    node.methods.removeIf(m -> m.name.equals("<clinit>"));
    MethodVisitor mv = node.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
    mv.visitCode();
    mv.visitTypeInsn(Opcodes.NEW, "java/lang/Error");
    mv.visitInsn(Opcodes.DUP);
    mv.visitLdcInsn(msg);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Error", "<init>", "(Ljava/lang/String;)V", false);
    mv.visitInsn(Opcodes.ATHROW);
    mv.visitMaxs(3, 0);
    mv.visitEnd();
    ClassWriter w = new ClassWriter(0);
    node.accept(w);
    return w.toByteArray();
  }

  /** Mixin configs named by every fabric.mod.json and META-INF/neoforge.mods.toml on the class path. */
  private static Set<String> configs(Side side) throws IOException {
    Set<String> out = new LinkedHashSet<>();
    for (URL u : Collections.list(CL.getResources("fabric.mod.json"))) {
      try (Reader r = new InputStreamReader(u.openStream(), UTF_8)) {
        JsonElement mixins = new JsonParser().parse(r).getAsJsonObject().get("mixins");
        if (mixins == null) continue;
        for (JsonElement e : mixins.getAsJsonArray()) {
          if (!e.isJsonObject()) { out.add(e.getAsString()); continue; }
          JsonObject o = e.getAsJsonObject(); // Fabric's "environment": "client"/"server"/"*"
          String env = o.has("environment") ? o.get("environment").getAsString() : "*";
          // Matching ignores case, so Fabric's lower-case client or server meets Side.CLIENT or
          // Side.SERVER; any other environment value drops the entry.
          if (env.equals("*") || env.equalsIgnoreCase(side.name())) out.add(o.get("config").getAsString());
        }
      }
    }
    for (URL u : Collections.list(CL.getResources("META-INF/neoforge.mods.toml"))) {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(u.openStream(), UTF_8))) {
        boolean inMixins = false;
        for (String line; (line = r.readLine()) != null; ) {
          String s = line.strip();
          Matcher m = TOML_CONFIG.matcher(s);
          // Only single-line config = "..." entries inside a [[mixins]] table are read, by pattern
          // rather than a TOML parser, so inline tables or other layouts of that key are missed.
          if (s.startsWith("[")) inMixins = s.replace(" ", "").startsWith("[[mixins]]");
          else if (inMixins && m.matches()) out.add(m.group(1));
        }
      }
    }
    return out;
  }
}
