package dev.brilemex.graves.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Putting things back in the slots they were in.
 *
 * <p>Pure. No Minecraft types.
 */
public final class SlotPlan {

  private SlotPlan() {}

  /** Stored slot {@code stored} goes to slot {@code slot} (-1 if there is none); {@code displacesOccupant} if that slot is taken. */
  public record Move(int stored, int slot, boolean displacesOccupant) {}

  /**
   * @param storedFilled which stored slots hold something
   * @param occupied which target slots are already taken
   */
  public static List<Move> plan(boolean[] storedFilled, boolean[] occupied) {
    List<Move> out = new ArrayList<>();
    // One Move per filled stored slot, in index order. Stored slots past the end of occupied get
    // slot -1, and extra occupied entries are ignored.
    for (int i = 0; i < storedFilled.length; i++) {
      if (!storedFilled[i]) continue;
      if (i < occupied.length) out.add(new Move(i, i, occupied[i]));
      else out.add(new Move(i, -1, false)); // no such slot here
    }
    return out;
  }
}
