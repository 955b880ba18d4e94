/*
 * Loads every text, level and map id listed, failing if a text is empty or a load returns null.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResourcesTest {
  @Test
  public void everyTextIdTheGamesUseLoads() {
    int[] ids = { 34, 114, 115, 116, 118, 119, 121, 122, 123, 125, 126 };
    for (int i = 0; i < ids.length; i++)
      assertTrue("text " + ids[i], Text.get(ids[i]).length() > 0);
  }

  @Test
  public void everyLevelAndMapTheGamesUseLoads() {
    int[] levels = { 721031, 721057, 721060, 721063, 721066 };
    for (int i = 0; i < levels.length; i++)
      assertNotNull("level " + levels[i], LevelObject.load(levels[i]));
    int[] maps = { 721050, 786450, 786441, 786444, 786447 };
    // TileLayer.load throws IllegalArgumentException when a map file is missing or unreadable, so
    // such a map fails here by exception.
    for (int i = 0; i < maps.length; i++)
      assertNotNull("map " + maps[i], TileLayer.load(maps[i]));
  }
}
