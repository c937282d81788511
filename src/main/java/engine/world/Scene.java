package engine.world;

// Base class of the game's scene geometry (GameRenderer); it has no members of its own.
public class Scene {
}
