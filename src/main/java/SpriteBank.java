class SpriteBank {}
