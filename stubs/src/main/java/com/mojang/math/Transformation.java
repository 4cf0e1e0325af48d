// Stand-in for the game's Transformation: a display entity's matrix.
package com.mojang.math;

import org.joml.Matrix4f;

public record Transformation(Matrix4f matrix) {}
