// Stand-in for Minecraft's NbtIo: reads and writes gzipped binary tag files.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.Map;
import java.util.zip.*;

/**
 * Layout: root type byte (10), root name, payload. A compound is (type, name, payload) entries
 * ended by a 0 byte; a list is its element type, an int count, then the payloads.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) read(in, 10, 0);
        }
    }

    private static void write(Tag t, DataOutput out) throws IOException {
        if (t instanceof ByteTag b) out.writeByte(b.value());
        else if (t instanceof IntTag i) out.writeInt(i.value());
        else if (t instanceof LongTag l) out.writeLong(l.value());
        else if (t instanceof DoubleTag d) out.writeDouble(d.value());
        else if (t instanceof StringTag s) out.writeUTF(s.value());
        else if (t instanceof ListTag l) {
            int type = l.isEmpty() ? 0 : l.get(0).getId();
            out.writeByte(type);
            out.writeInt(l.size());
            for (Tag e : l) {
                if (e.getId() != type || type == 0) throw new IOException("A list must hold tags of one type, not " + l);
                write(e, out);
            }
        } else if (t instanceof CompoundTag c) {
            for (Map.Entry<String, Tag> e : c.tags.entrySet()) {
                if (e.getValue() == EndTag.INSTANCE) continue;
                out.writeByte(e.getValue().getId());
                out.writeUTF(e.getKey());
                write(e.getValue(), out);
            }
            out.writeByte(0);
        } else throw new IOException("Cannot write " + t);
    }

    private static Tag read(DataInput in, int type, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tags nested too deeply");
        return switch (type) {
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 9 -> {
                int elementType = in.readByte(), count = in.readInt();
                if (count < 0 || elementType == 0 && count > 0) throw new IOException("Malformed list of " + count + " type " + elementType);
                ListTag list = new ListTag();
                for (int k = 0; k < count; k++) list.add(read(in, elementType, depth + 1));
                yield list;
            }
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (int id; (id = in.readByte()) != 0; ) c.put(in.readUTF(), read(in, id, depth + 1));
                yield c;
            }
            // Types 2, 5, 7, 11 and 12 (short, float and the array tags), which the game reads,
            // fail here as unknown.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
