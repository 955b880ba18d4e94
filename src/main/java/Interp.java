class Interp {}
