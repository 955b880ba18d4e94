class SpriteCache {}
