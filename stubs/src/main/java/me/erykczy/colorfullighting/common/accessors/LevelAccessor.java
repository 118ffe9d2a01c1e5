// Stand-in for Colorful Lighting's LevelAccessor: a view of the level the engine lights.
package me.erykczy.colorfullighting.common.accessors;

public interface LevelAccessor {
    /** The wrapped game level (a Level here, typed Object as the mod's instanceof checks need). */
    Object getWrappedLevel();
}
