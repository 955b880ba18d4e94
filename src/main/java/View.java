/**
 * Adds nothing to Coords; every member it has comes from Coords.
 */
final class View extends Coords {}
