class Sprite {}
