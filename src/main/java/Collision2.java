final class Collision2 extends Collision {}
