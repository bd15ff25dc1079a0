/*
 * An in-game pause menu drawn over the game world, with two levels kept in mode: 0 is a seven-row
 * page list and 1 is the picked page open. In mode 0, handleKey moves page and, on confirm,
 * prepares that page's data and then raises mode. The data is map nodes parsed from a resource,
 * the save-slot labels or the wrapped help text. paint draws the panel frame and then the list or
 * the open page. scrollIndex is reused by each page: sound row, save slot, help screen or yes/no
 * answer. textLines is shared by the save and help pages. loadImages must run before paint, and
 * every handleKey call ends with clearKeys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMenuScreen {
   /**
    * Copy of selectedIndex, taken when a confirm happens while tabIndex is 1.
    */
   static int lastSelected;
   private GameWorld owner = null;
   private String[] shopItems = new String[]{"20000金币", "连升五级", "1000魂魄", "鬼璃套装", "木鸢飞行", "超值大礼包"};
   private String[] equipItems = new String[]{"顶级装备(上部)", "顶级装备(下部)"};
   private String[] pageNames = new String[]{"返回游戏", "商城", "地图", "声音", "保存", "帮助", "返回主菜单"};
   /**
    * Highlighted shop row; it wraps inside whichever list tabIndex picks.
    */
   private int selectedIndex = 0;
   /**
    * 0 selects shopItems, 1 selects equipItems for key handling; back (key 64) lowers it before it
    * closes the menu.
    */
   private int tabIndex = 0;
   /**
    * Row of the page list, 0 to 6; it wraps at both ends in handleKey.
    */
   private int page = 0;
   /**
    * 0 shows the page list, 1 shows the page that page names; back keys lower it, and confirm in
    * the list raises it.
    */
   private int mode = 0;
   private Image bgImage = null;
   private Image optionBgImage = null;
   private Image yesNoImage = null;
   /**
    * Pending volume from 0 to 100 in steps of 10; it only reaches MusicPlayer when the sound page
    * is confirmed.
    */
   private int volume = MusicPlayer.volume;
   private int scrollIndex = 0;
   /**
    * Highest help screen index, from the wrapped line count at 12 lines per screen.
    */
   private int maxScroll = 0;
   private String[] textLines = null;
   /**
    * Pending music switch, seeded from GameWorld.soundEnabled and applied only on the sound page's
    * confirm.
    */
   private boolean musicOn;
   /**
    * One row per map node: [0] map id, [1] grid row, [2] grid column, [3] index of the linked
    * node, [4] state.
    */
   private int[][] mapNodes = null;
   /**
    * Grid column and row shown at screen centre on the map page; they start on the current map's
    * node.
    */
   private int cursorX = 0;
   private int cursorY = 0;

   static {
      Static.regClass(10);
      cinitclone();
   }

   public MapMenuScreen(GameWorld owner) {
      this.musicOn = GameWorld.soundEnabled;
      this.owner = owner;
   }

   /**
    * Loads the menu images and opens the page chooser (mode 0) with page 1 picked.
    */
   public final void loadImages() {
      MainScreen.sleeping = true;
      this.selectedIndex = 0;
      this.optionBgImage = GfxUtil.loadImage(this.optionBgImage, "/ui/optionbk.png");
      this.yesNoImage = GfxUtil.loadImage(this.yesNoImage, "/ui/uiyn.png");
      this.bgImage = GfxUtil.loadImage(this.bgImage, "/ui/uibg.png");
      this.mode = 0;
      this.page = 1;
      this.selectedIndex = 0;
   }

   /**
    * Draws the world layers first, then a 168x208 frame centred on screen, then the list or the
    * open page on top.
    */
   public final void paint(Graphics g) {
      // The sleeping flag is forced on every frame the menu is painted; only close() clears it.
      if(!MainScreen.sleeping) {
         MainScreen.sleeping = true;
      }

      // Centres the 168x208 panel, e.g. a 240x320 screen gives left 36 and top 56.
      int left = (GameWorld.screen.screenWidth - 168) / 2;
      int top = (GameWorld.screen.screenHeight - 208) / 2;
      this.owner.drawBackground(g);
      this.owner.drawForeground(g);
      this.owner.drawOverlay(g);
      // The same 84x46 piece is drawn at the left and, with transform 2, at the right to make the
      // full 168-pixel top edge.
      GfxUtil.drawImageRegion(g, this.bgImage, 0, 0, 84, 46, 0, left, top, 0);
      GfxUtil.drawImageRegion(g, this.bgImage, 0, 0, 84, 46, 2, left + 168 - 84, top, 0);

      int i;
      // Four 32-pixel side pieces (i << 5 is i * 32) cover top+46 to top+174, where the 34-pixel
      // bottom piece begins (208 - 34).
      for(i = 0; i < 4; ++i) {
         GfxUtil.drawImageRegion(g, this.bgImage, 86, 1, 9, 32, 0, left + 5, top + 46 + (i << 5), 0);
         GfxUtil.drawImageRegion(g, this.bgImage, 86, 1, 9, 32, 2, left + 168 - 9 - 5, top + 46 + (i << 5), 0);
      }

      GfxUtil.drawImageRegion(g, this.bgImage, 0, 49, 84, 34, 0, left, top + 208 - 34, 0);
      GfxUtil.drawImageRegion(g, this.bgImage, 0, 49, 84, 34, 2, left + 168 - 84, top + 208 - 34, 0);
      g.setColor(4091784);
      // The clip is reset to the whole screen before the content fill; pages 2 to 4 narrow it
      // later and the reset at the end widens it again.
      g.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
      g.fillRect(left + 14, top + 30, 140, 160);
      // Two 13x13 icons from yesNoImage sit in the bottom corners of the frame.
      GfxUtil.drawImageRegion(g, this.yesNoImage, 0, 0, 13, 13, 0, left + 7, top + 208 - 24, 0);
      GfxUtil.drawImageRegion(g, this.yesNoImage, 13, 0, 13, 13, 0, left + 168 - 20, top + 208 - 24, 0);
      // Mode 0 lists the pages, the picked one lit like a page 1 row.
      for(i = 0; this.mode == 0 && i < 7; ++i) {
         if(i == this.page) {
            g.setColor(16759364);
            g.fillRect(left + 24, top + 36 + i * 22, 118, 20);
         }

         // Rows are 22 pixels apart and centred on the full screen width, which matches the panel
         // because the panel is centred too.
         GfxUtil.drawOutlinedTextMode(g, this.pageNames[i], (GameWorld.screen.screenWidth - TextUtil.width(this.pageNames[i])) / 2, top + 39 + i * 22, i == this.page?16719360:16777215, 3741961, true);
      }

      // Page content is drawn only in mode 1, and page 6 is skipped here because its dialog is
      // drawn after the clip reset below.
      if(this.mode != 0 && (this.mode != 1 || this.page != 6)) {
         if(this.mode == 1) {
            if(this.page == 1) {
               // Six rows 26 pixels apart, one per shopItems entry; the loop assumes shopItems has
               // at least six items.
               for(i = 0; i < 6; ++i) {
                  // Each row is built from two caps and four middle tiles, each drawn as a
                  // 12-pixel top half and a 12-pixel bottom half.
                  GfxUtil.drawImageRegion(g, this.optionBgImage, 0, 0, 23, 12, 0, left + 22, top + 33 + i * 26, 0);
                  GfxUtil.drawImageRegion(g, this.optionBgImage, 0, 35, 23, 12, 0, left + 22, top + 33 + 12 + i * 26, 0);
                  GfxUtil.drawImageRegion(g, this.optionBgImage, 49, 0, 24, 12, 0, left + 22 + 124 - 24, top + 33 + i * 26, 0);
                  GfxUtil.drawImageRegion(g, this.optionBgImage, 49, 35, 24, 12, 0, left + 22 + 124 - 24, top + 33 + 12 + i * 26, 0);

                  int column;
                  for(column = 0; column < 4; ++column) {
                     GfxUtil.drawImageRegion(g, this.optionBgImage, 25, 0, 22, 12, 0, left + 44 + column * 22, top + 33 + i * 26, 0);
                     GfxUtil.drawImageRegion(g, this.optionBgImage, 25, 35, 22, 12, 0, left + 44 + column * 22, top + 33 + 12 + i * 26, 0);
                  }

                  int textColor;
                  // The selected row gets a 118x20 fill plus a one-pixel line on each side, and
                  // its text uses a different colour.
                  if(i == this.selectedIndex) {
                     textColor = 16719360;
                     g.setColor(16759364);
                     g.fillRect(left + 24, top + 34 + i * 26, 118, 20);
                     g.drawLine(left + 23, top + 35 + i * 26, left + 23, top + 52 + i * 26);
                     g.drawLine(left + 24 + 118, top + 35 + i * 26, left + 24 + 118, top + 52 + i * 26);
                  } else {
                     textColor = 16777215;
                  }

                  GfxUtil.drawOutlinedTextMode(g, this.shopItems[i], (GameWorld.screen.screenWidth - TextUtil.width(this.shopItems[i])) / 2, top + 39 + i * 26, textColor, 3741961, true);
               }
            } else if(this.page == 2) {
               g.setColor(0);
               g.drawRoundRect(left + 10, top + 10, 140, 188, 10, 10);
               g.setColor(13303751);
               g.fillRoundRect(left + 11, top + 11, 139, 187, 10, 10);
               g.setClip(left + 11, top + 11, 139, 187);
               // The grid is laid out so the cursor node lands on screen centre, with nodes 75
               // pixels apart across and 50 down. For example, on a 240-wide screen with cursorX
               // 2, originX is 120 - 150 = -30, so column 3 is drawn at 195.
               int centerX = GameWorld.screen.screenWidth / 2;
               int centerY = GameWorld.screen.screenHeight / 2;
               int originX = centerX - this.cursorX * 75;
               int originY = centerY - this.cursorY * 50;

               for(int node = 0; node < this.mapNodes.length; ++node) {
                  int nodeX = originX + 75 * this.mapNodes[node][2];
                  int nodeY = originY + 50 * this.mapNodes[node][1];
                  int state = this.mapNodes[node][4];
                  // Only state 2 nodes get the other fill; current (-1), unlocked (1) and plain
                  // (0) nodes are drawn white.
                  int fillColor = state == 2?4580470:16777215;
                  g.setColor(fillColor);
                  // A 50x28 box is centred on the node point, with its fill inset one pixel inside
                  // the border.
                  g.fillRect(nodeX - 25 + 1, nodeY - 14 + 1, 49, 27);
                  g.setColor(0);
                  g.drawRect(nodeX - 25, nodeY - 14, 50, 28);
                  int row = this.mapNodes[node][1];
                  int column = this.mapNodes[node][2];
                  // Field [3] indexes the linked node in mapNodes itself. A node linked to its own
                  // grid cell gets direction -1 and no line.
                  int parentRow = this.mapNodes[this.mapNodes[node][3]][1];
                  int parentColumn = this.mapNodes[this.mapNodes[node][3]][2];
                  // direction of the connected node: 0 up, 1 down, 2 left, 3 right
                  int direction = row > parentRow?0:(row < parentRow?1:(column < parentColumn?3:(column > parentColumn?2:-1)));
                  if(direction == 0) {
                     // Lines span the gap between neighbouring boxes, e.g. direction 0 runs from
                     // this box's top edge (y-14) to y-36, the bottom edge of the box one row up.
                     g.drawLine(nodeX, nodeY - 14, nodeX, nodeY - 50 + 14);
                  } else if(direction == 1) {
                     g.drawLine(nodeX, nodeY + 14, nodeX, nodeY + 50 - 14);
                  } else if(direction == 2) {
                     g.drawLine(nodeX - 25, nodeY, nodeX - 75 + 25, nodeY);
                  } else if(direction == 3) {
                     g.drawLine(nodeX + 25, nodeY, nodeX + 75 - 25, nodeY);
                  }
               }

               // From here the offsets are relative to the inner rounded panel; the two labels sit
               // 15 pixels above its bottom.
               left += 11;
               top += 11;
               TextUtil.drawText(g, "确定", left + 1, top + 187 - 15, 0);
               TextUtil.drawText(g, "返回", left + 139 - 29, top + 187 - 15, 0);
            } else if(this.page == 3) {
               g.setColor(0);
               g.drawRoundRect(left + 10, top + 10, 140, 188, 10, 10);
               g.setColor(13303751);
               left += 11;
               top += 11;
               g.fillRoundRect(left, top, 139, 187, 10, 10);
               g.setClip(left, top, 139, 187);
               // The label matching musicOn is drawn in colour 16711680 and the other in 16777215.
               TextUtil.drawText(g, "音乐开", left + 34 - 21, top + 30, this.musicOn?16711680:16777215, 0);
               TextUtil.drawText(g, "音乐关", left + 102 - 21, top + 30, this.musicOn?16777215:16711680, 0);
               // One bar per 10 volume, e.g. volume 70 lights 7 of the 10 bars.
               int litBars = this.volume / 10;

               // Bars are 10 pixels apart (bar * 5 << 1) and 5 wide, and each is 6 pixels taller
               // than the one before. Every bar ends at top+170, so they share a baseline.
               for(int bar = 0; bar < 10; ++bar) {
                  g.setColor(0);
                  g.drawRect(left + 20 + (bar * 5 << 1) - 1, top + 160 - bar * 6 - 1, 6, bar * 6 + 10 + 1);
                  if(bar < litBars) {
                     g.setColor(16711680);
                  } else {
                     g.setColor(16777215);
                  }

                  g.fillRect(left + 20 + (bar * 5 << 1), top + 160 - bar * 6, 5, bar * 6 + 10);
               }

               g.setColor(0);
               TextUtil.drawText(g, "确定", left + 1, top + 187 - 15, 0);
               TextUtil.drawText(g, "返回", left + 139 - 29, top + 187 - 15, 0);
            } else if(this.page == 4) {
               g.setColor(0);
               g.drawRoundRect(left + 10, top + 10, 140, 188, 10, 10);
               g.setColor(13303751);
               left += 11;
               top += 11;
               g.fillRoundRect(left, top, 139, 187, 10, 10);
               g.setClip(left, top, 139, 187);
               // Row spacing is spread over 171 pixels, e.g. 171 / 3 = 57 for the three save
               // slots; the loop below draws exactly three rows.
               int lineHeight = 171 / this.textLines.length;
               g.setColor(0);

               for(int line = 0; line < 3; ++line) {
                  TextUtil.drawText(g, this.textLines[line], left + (139 - TextUtil.width(this.textLines[line])) / 2, top + 19 + lineHeight * line, line == this.scrollIndex?16711680:0);
               }

               g.setColor(0);
               TextUtil.drawText(g, "确定", left + 1, top + 187 - 15, 0);
               TextUtil.drawText(g, "返回", left + 139 - 29, top + 187 - 15, 0);
            } else if(this.page == 5) {
               g.setColor(0);
               // This panel is 10 pixels shorter than the others, which leaves room for the footer
               // drawn at top+179.
               g.drawRoundRect(left + 10, top + 10, 140, 178, 10, 10);
               g.setColor(13303751);
               left += 11;
               top += 11;
               g.fillRoundRect(left, top, 139, 177, 10, 10);

               for(int line = 0; line < 12; ++line) {
                  g.setColor(0);
                  if(line + this.scrollIndex * 12 >= this.textLines.length) {
                     break;
                  }

                  GfxUtil.drawMarkupText(g, this.textLines[line + 12 * this.scrollIndex], left + 6, top + 4 + line * 14);
               }

               g.setColor(0);
               TextUtil.drawText(g, "返回", left + 139 - 29, top + 179, 0);
               // Shows the 1-based screen number and the screen count joined by "^/", e.g. 2 and 3
               // on the middle of three screens.
               String pageLabel = new StringBuffer().append(this.scrollIndex + 1).append("^/").append(this.maxScroll + 1).toString();
               GfxUtil.drawMarkupText(g, pageLabel, left + (139 - TextUtil.width(pageLabel)) / 2, top + 179);
            }
         }
      }

      // The clip is widened again so the exit dialog, and the next frame's world drawing, are not
      // cut to the panel.
      g.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
      if(this.mode == 1 && this.page == 6) {
         // scrollIndex holds the dialog answer, 0 or 1, and layoutDialog returns where to place
         // the pointer.
         int[] cursor = GfxUtil.layoutDialog(this.owner, "是否返回主菜单？", g, this.scrollIndex);
         // The arrow points back at the picked answer, from the spot layoutDialog gives.
         GfxUtil.drawImageRegion(g, this.yesNoImage, 26, 0, 13, 13, 2, cursor[0], cursor[1] - 6, 0);
      }

   }

   /**
    * Closes through GameWorld, clears the sleeping flag that paint keeps setting, and drops the
    * text lines of the save and help pages.
    */
   private void close() {
      GameWorld.closeMenu();
      MainScreen.sleeping = false;
      this.textLines = null;
   }

   /**
    * Handles MainScreen.heldKeys as one exact value, so a key state matching no case does nothing.
    * clearKeys at the end stops the same state from being handled again on the next call.
    */
   public final void handleKey() {
      if(this.mode == 0) {
         // Keys 1 and 512 move up the list and 2 and 32768 move down; the wrap is applied after
         // this switch.
         switch(MainScreen.heldKeys) {
         case 1:
         case 512:
            --this.page;
            break;
         case 2:
         case 32768:
            ++this.page;
            break;
         case 16:
         case 32:
         case 4096:
            // Confirm prepares the picked page and then falls through to ++mode; this happens for
            // every page, including 0 and 1.
            switch(this.page) {
            case 0:
               this.close();
               this.owner.currentMenu = null;
               GameWorld.closeMenu();
               break;
            case 1:
            default:
               break;
            case 2:
               // map connection file: "@count" followed by "@map", "@r", "@c", "@con" and an optional "@access" per node
               String config;
               // The connection file chosen depends on BigMapScreen.selectedIndex.
               int countPos = (config = GameWorld.screen.readResource(new StringBuffer().append("/option/mapCon/").append(BigMapScreen.selectedIndex).append(".txt").toString())).indexOf("@count");
               // Every value is read from just after an "=" up to the next "|", e.g. "@count=3|"
               // yields 3.
               int pos = config.indexOf("=", countPos) + 1;
               int count = Integer.parseInt(config.substring(pos, config.indexOf("|", pos)).toString());
               // A fresh array leaves every state at 0 until the checks below set it.
               this.mapNodes = new int[count][5];

               // Each node's search starts where the previous node's "@con" value ended (pos =
               // linkEnd), so nodes are read in file order.
               for(int n = 0; n < count; ++n) {
                  int mapStart = config.indexOf("=", config.indexOf("@map", pos)) + 1;
                  int mapEnd = config.indexOf("|", mapStart);
                  this.mapNodes[n][0] = Integer.parseInt(config.substring(mapStart, mapEnd).toString());
                  // node state: -1 current map, 1 unlocked, 2 accessible
                  if(this.mapNodes[n][0] == GameWorld.currentMap) {
                     this.mapNodes[n][4] = -1;
                  } else if(this.isUnlocked(this.mapNodes[n][0])) {
                     this.mapNodes[n][4] = 1;
                  }

                  int rowStart = config.indexOf("=", config.indexOf("@r", mapStart)) + 1;
                  int rowEnd = config.indexOf("|", rowStart);
                  this.mapNodes[n][1] = Integer.parseInt(config.substring(rowStart, rowEnd).toString());
                  int columnStart = config.indexOf("=", config.indexOf("@c", rowStart)) + 1;
                  int columnEnd = config.indexOf("|", columnStart);
                  this.mapNodes[n][2] = Integer.parseInt(config.substring(columnStart, columnEnd).toString());
                  int linkStart = config.indexOf("=", config.indexOf("@con", columnStart)) + 1;
                  int linkEnd = config.indexOf("|", linkStart);
                  this.mapNodes[n][3] = Integer.parseInt(config.substring(linkStart, linkEnd).toString());
                  // The map page opens centred on the current map's node.
                  if(this.mapNodes[n][4] == -1) {
                     this.cursorY = this.mapNodes[n][1];
                     this.cursorX = this.mapNodes[n][2];
                  }

                  int nextMap;
                  // An "@access" tag counts for this node only if it comes before the next "@map".
                  // For the last node, any later "@access" counts. Only state 0 nodes become 2, so
                  // the current and unlocked nodes keep their state.
                  if((nextMap = config.indexOf("@map", linkStart)) > 0) {
                     if(nextMap > config.indexOf("@access", linkStart) && config.indexOf("@access", linkStart) != -1 && this.mapNodes[n][4] == 0) {
                        this.mapNodes[n][4] = 2;
                     }
                  } else if(config.indexOf("@access", linkStart) != -1 && this.mapNodes[n][4] == 0) {
                     this.mapNodes[n][4] = 2;
                  }

                  pos = linkEnd;
               }
               break;
            case 3:
               // The sound page opens on row 0, the music switch.
               this.scrollIndex = 0;
               break;
            case 4:
               this.scrollIndex = 0;
               this.textLines = null;
               // Slot 0 always shows a fixed auto-save label, while slots 1 and 2 show the
               // screen's time labels.
               this.textLines = new String[3];
               this.textLines[0] = "自动存档";
               this.textLines[1] = GameWorld.screen.timeLabels[1];
               this.textLines[2] = GameWorld.screen.timeLabels[2];
               break;
            case 5:
               this.textLines = null;
               String helpText = GameWorld.screen.readResource("/help");
               // The first character of the help text is dropped before the text is wrapped to 126
               // pixels.
               this.textLines = GfxUtil.wrapText(helpText.substring(1, helpText.length()), 126, GameWorld.screen);
               this.scrollIndex = 0;
               // Highest screen index with 12 lines per screen: 25 lines give 2, i.e. screens 0 to
               // 2; exactly 24 lines give 1.
               this.maxScroll = (this.textLines.length - 1) / 12;
               break;
            case 6:
               // The dialog answer starts at 0, so a quick confirm returns to the list.
               this.scrollIndex = 0;
            }

            ++this.mode;
            break;
         // Key 64 closes the whole menu straight from the list.
         case 64:
            this.close();
            this.owner.currentMenu = null;
         }

         // The page wraps, e.g. moving up from 0 gives 6 and moving down from 6 gives 0.
         if(this.page < 0) {
            this.page = 6;
         } else if(this.page > 6) {
            this.page = 0;
         }
      } else {
         if(this.mode == 1) {
            if(this.page == 1) {
               switch(MainScreen.heldKeys) {
               case 1:
               case 4:
               case 512:
               case 2048:
                  // Wraps within the list that tabIndex picks; with the six shop entries, moving
                  // up from 0 gives 5.
                  if(this.tabIndex == 0) {
                     --this.selectedIndex;
                     if(this.selectedIndex < 0) {
                        this.selectedIndex = this.shopItems.length - 1;
                     }
                  } else if(this.tabIndex == 1) {
                     --this.selectedIndex;
                     if(this.selectedIndex < 0) {
                        this.selectedIndex = this.equipItems.length - 1;
                     }
                  }
                  break;
               case 2:
               case 8:
               case 8192:
               case 32768:
                  if(this.tabIndex == 0) {
                     ++this.selectedIndex;
                     if(this.selectedIndex > this.shopItems.length - 1) {
                        this.selectedIndex = 0;
                     }
                  } else if(this.tabIndex == 1) {
                     ++this.selectedIndex;
                     if(this.selectedIndex > this.equipItems.length - 1) {
                        this.selectedIndex = 0;
                     }
                  }
                  break;
               case 16:
               case 32:
               case 4096:
                  // While tabIndex is 1, confirm records the selection in lastSelected, sends
                  // reward message 3, tries unlock 3 and returns to tab 0.
                  if(this.tabIndex == 1) {
                     lastSelected = this.selectedIndex;
                     RewardSms.sendRewardSms(3);
                     this.owner.tryUnlock(3);
                     this.tabIndex = 0;
                  } else if(this.selectedIndex == 1) {
                     if(this.tabIndex == 0) {
                        if(this.owner.player.level == this.owner.player.maxLevel) {
                           this.owner.showMessage("已到达最高等级");
                        } else {
                           this.owner.tryUnlock(this.selectedIndex);
                        }
                     }
                  } else if(this.tabIndex == 0) {
                     int unlockId;
                     // the last entry unlocks under id 13
                     if((unlockId = this.selectedIndex) == 5) {
                        unlockId = 13;
                     }

                     // A success message is shown only for entry 4, and only when tryUnlock
                     // returns true.
                     if(this.owner.tryUnlock(unlockId) && this.selectedIndex == 4) {
                        StringBuffer message;
                        (message = new StringBuffer("已开通")).append(this.shopItems[this.selectedIndex]);
                        this.owner.showMessage(message.toString());
                     }
                  }

                  // Every confirm clears owner.currentMenu, whether or not the unlock succeeded.
                  this.owner.currentMenu = null;
                  break;
               case 64:
                  // Back first steps tabIndex down one, and only closes the menu from tab 0.
                  if(this.tabIndex > 0) {
                     --this.tabIndex;
                  } else {
                     this.close();
                     this.owner.currentMenu = null;
                  }
               }
            } else if(this.page == 2) {
               switch(MainScreen.heldKeys) {
               case 1:
               case 512:
                  // The cursor only moves onto a grid cell that holds a node, as checked by
                  // hasMapNode.
                  if(this.hasMapNode(this.cursorX, this.cursorY - 1)) {
                     --this.cursorY;
                  }
                  break;
               case 2:
               case 32768:
                  if(this.hasMapNode(this.cursorX, this.cursorY + 1)) {
                     ++this.cursorY;
                  }
                  break;
               case 4:
               case 2048:
                  if(this.hasMapNode(this.cursorX - 1, this.cursorY)) {
                     --this.cursorX;
                  }
                  break;
               case 8:
               case 8192:
                  if(this.hasMapNode(this.cursorX + 1, this.cursorY)) {
                     ++this.cursorX;
                  }
                  break;
               case 64:
                  // Returning to the list keeps mapNodes; it is rebuilt the next time the map page
                  // is confirmed.
                  --this.mode;
               }
            } else if(this.page == 3) {
               switch(MainScreen.heldKeys) {
               case 1:
               case 512:
                  // scrollIndex is 0 for the music row and 1 for the volume row, and both up and
                  // down toggle between the two.
                  ++this.scrollIndex;
                  if(this.scrollIndex > 1) {
                     this.scrollIndex = 0;
                  }
                  break;
               case 2:
               case 32768:
                  --this.scrollIndex;
                  if(this.scrollIndex < 0) {
                     this.scrollIndex = 1;
                  }
                  break;
               case 4:
               case 2048:
                  // On row 0, left and right both flip musicOn. On row 1 they step volume by 10
                  // within 0 to 100, e.g. 95 + 10 becomes 100.
                  if(this.scrollIndex == 0) {
                     if(this.musicOn) {
                        this.musicOn = false;
                     } else {
                        this.musicOn = true;
                     }
                  } else {
                     this.volume -= 10;
                     if(this.volume < 0) {
                        this.volume = 0;
                     }
                  }
                  break;
               case 8:
               case 8192:
                  if(this.scrollIndex == 0) {
                     if(this.musicOn) {
                        this.musicOn = false;
                     } else {
                        this.musicOn = true;
                     }
                  } else {
                     this.volume += 10;
                     if(this.volume > 100) {
                        this.volume = 100;
                     }
                  }
                  break;
               case 16:
               case 32:
               case 4096:
                  // Confirm applies the volume and plays track code -99 or -1 depending on
                  // musicOn. Back leaves without applying, but the edited fields keep their values
                  // for the next visit.
                  --this.mode;
                  MusicPlayer.setVolume(this.volume);
                  if(this.musicOn) {
                     GameWorld.musicPlayer.play((byte)-99, -1);
                  } else {
                     GameWorld.musicPlayer.play((byte)-1, -1);
                  }
                  break;
               case 64:
                  --this.mode;
               }
            } else if(this.page == 4) {
               switch(MainScreen.heldKeys) {
               case 1:
               case 512:
                  --this.scrollIndex;
                  if(this.scrollIndex < 0) {
                     this.scrollIndex = 2;
                  }
                  break;
               case 2:
               case 32768:
                  ++this.scrollIndex;
                  if(this.scrollIndex > 2) {
                     this.scrollIndex = 0;
                  }
                  break;
               case 16:
               case 4096:
                  // Saving is blocked with a message while owner.noSave is set.
                  if(!this.owner.noSave) {
                     // The chosen slot, 0 to 2, goes through RewardSms.saveSlot to the saver
                     // and the label refresh below.
                     RewardSms.saveSlot = this.scrollIndex;
                     new GameSaver(this.owner, GameWorld.screen).saveGame(RewardSms.saveSlot);
                     if(RewardSms.saveSlot == 0) {
                        this.textLines[0] = "自动存档";
                     } else {
                        // Slots 1 and 2 re-read their labels from timeLabels once the save
                        // returns; slot 0 keeps its fixed label.
                        this.textLines[RewardSms.saveSlot] = GameWorld.screen.timeLabels[RewardSms.saveSlot];
                     }
                  } else {
                     this.owner.showMessage("当前地图无法保存");
                  }
                  break;
               case 64:
                  --this.mode;
               }
            } else if(this.page == 5) {
               switch(MainScreen.heldKeys) {
               case 1:
               case 4:
               case 512:
               case 2048:
                  // Help screens clamp instead of wrapping, so moving back from screen 0 or
                  // forward from maxScroll leaves scrollIndex unchanged.
                  --this.scrollIndex;
                  if(this.scrollIndex < 0) {
                     ++this.scrollIndex;
                  }
                  break;
               case 2:
               case 8:
               case 8192:
               case 32768:
                  ++this.scrollIndex;
                  if(this.scrollIndex > this.maxScroll) {
                     --this.scrollIndex;
                  }
                  break;
               case 64:
                  --this.mode;
               }
            } else if(this.page == 6) {
               // Left and right wrap the answer between 0 and 1. On confirm, 0 returns to the list
               // and 1 closes the menu and calls exitToTitle.
               switch(MainScreen.heldKeys) {
               case 4:
               case 2048:
                  --this.scrollIndex;
                  if(this.scrollIndex < 0) {
                     this.scrollIndex = 1;
                  }
                  break;
               case 8:
               case 8192:
                  ++this.scrollIndex;
                  if(this.scrollIndex > 1) {
                     this.scrollIndex = 0;
                  }
                  break;
               case 16:
               case 4096:
                  if(this.scrollIndex == 0) {
                     --this.mode;
                  } else if(this.scrollIndex == 1) {
                     this.close();
                     this.owner.exitToTitle();
                  }
               }
            }
         }

      }

      GameWorld.screen.clearKeys();
   }

   /**
    * Linear search for a node at the given grid cell; it returns false while no map has been
    * loaded. Note that column comes before row.
    */
   private boolean hasMapNode(int column, int row) {
      if(this.mapNodes == null) {
         return false;
      } else {
         boolean found = false;

         for(int n = 0; n < this.mapNodes.length; ++n) {
            if(this.mapNodes[n][1] == row && this.mapNodes[n][2] == column) {
               found = true;
               break;
            }
         }

         return found;
      }
   }

   /**
    * True when any row of owner.unlockedNodes has this map id in its first column.
    */
   private boolean isUnlocked(int mapId) {
      for(int n = 0; n < this.owner.unlockedNodes.length; ++n) {
         if(this.owner.unlockedNodes[n][0] == mapId) {
            return true;
         }
      }

      return false;
   }

   /**
    * Called from the static initializer, and resets lastSelected to 0 as clears does.
    */
   public static void cinitclone() {
      lastSelected = 0;
   }

   public static void clears() {
      lastSelected = 0;
   }
}
