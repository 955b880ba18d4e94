class MathUtil {}
