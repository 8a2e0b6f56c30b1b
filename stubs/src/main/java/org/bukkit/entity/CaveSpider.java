// Stand-in for Bukkit's CaveSpider interface.
package org.bukkit.entity;

public interface CaveSpider extends Spider {
}
