final class Geometry extends Collision {}
