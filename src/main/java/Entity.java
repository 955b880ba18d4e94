/** GameScreen's name for ObjectState, the engine's moving game object. */
final class Entity extends ObjectState {}
