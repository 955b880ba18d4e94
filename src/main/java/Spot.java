class Spot {}
