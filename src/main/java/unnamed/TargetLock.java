/*
 * Drives an on-screen virtual joystick from pointer input when GameState.gameMode is not 0. The
 * constructor classifies the screen by width and sets the rectangle where a press is accepted;
 * update anchors the joystick at the first press inside it, moves the knob with the drag, limited
 * to a circle of radius 28, and turns the drag angle into flags in Game.held and Game.pressed.
 * Releasing the pointer returns both sprites to a rest position, and render draws them.
 */
package unnamed;

public final class TargetLock {
    private int startX;
    private int startY;
    private int curX;
    private int curY;
    private int lastX;
    private int lastY;
    private int radius = 28;
    private int dist;
    private int mx;
    private int my;
    private int dx;
    private int dy;
    private int distSq;
    private int angle;
    private int leftBound;
    private int topBound;
    private int bottomBound;
    public int rightBound;
    private boolean locked = false;
    public boolean isSmallScreen;
    public boolean isMediumScreen;
    public boolean isLargeScreen;

    public TargetLock() {
        // Widths under 300 are small, 300 to 380 medium, above 380 large; exactly one flag ends up
        // true.
        if (Game.width < 300) {
            isSmallScreen = true;
            isMediumScreen = false;
            isLargeScreen = false;
        }
        if (Game.width >= 300 && Game.width <= 380) {
            isSmallScreen = false;
            isMediumScreen = true;
            isLargeScreen = false;
        }
        if (Game.width > 380) {
            isSmallScreen = false;
            isMediumScreen = false;
            isLargeScreen = true;
        }

        // Small and medium screens accept presses over the full width from half height down to 80
        // pixels above the bottom; large screens use the left three quarters less 20, so a 480 by
        // 320 screen gives x 0 to 340 and y 160 to 320.
        if (!isLargeScreen) {
            leftBound = 0;
            rightBound = Game.width;
            topBound = Game.height >> 1;
            bottomBound = Game.height - 80;
        } else {
            leftBound = 0;
            rightBound = Game.width / 4 * 3 - 20;
            topBound = Game.height >> 1;
            bottomBound = Game.height;

            // Platform 2 moves the top edge 40 pixels lower and the right edge 20 pixels further
            // left.
            if (Clock.platform == 2) {
                leftBound = 0;
                topBound = (Game.height >> 1) + 40;
                rightBound = Game.width / 4 * 3 - 40;
                bottomBound = Game.height;
            }
        }
    }

    public void update() {
        try {
            if (GameState.gameMode != 0) {
                if (Game.pointerDown && !Game.paused) {
                    mx = Game.mouseX;
                    my = Game.mouseY;

                    if (mx >= 0 && mx <= rightBound && my >= topBound && my <= bottomBound) {
                        if (!locked) {
                            // The anchor is taken from mouse coordinates only on the first
                            // accepted frame, so later frames keep the same start point while
                            // locked.
                            startX = curX = mx;
                            startY = curY = my;
                        }
                        locked = true;

                        dx = Game.pointerX - startX;
                        dy = Game.pointerY - startY;
                        distSq = MathUtil.pow(dx, 2) + MathUtil.pow(dy, 2);
                        dist = MathUtil.sqrt(distSq);

                        // Drags of 4 pixels or less on both axes are a dead zone: the knob, angle
                        // and keys keep their previous state.
                        if (MathUtil.abs(dx) > 4 || MathUtil.abs(dy) > 4) {
                            angle = MathUtil.angle(dx, dy);

                            // Keep the knob on the circle of the given radius around the start point.
                            if (!Game.isPointerInside(startX - radius, startY - radius, 2 * radius, 2 * radius)) {
                                if (dist != 0) {
                                    // Scales the offset to the radius with integer division; a
                                    // drag of (30, 40) has dist 50 and puts the knob at (16, 22)
                                    // from the start.
                                    curY = dy * radius / dist;
                                    curX = dx * radius / dist;
                                    curX += startX;
                                    curY += startY;

                                    // If rounding still leaves the knob outside the square around
                                    // the start, the last accepted knob position is reused.
                                    if (!MathUtil.rectContains(startX - radius, startY - radius, 2 * radius, 2 * radius,
                                            curX, curY)) {
                                        curX = lastX;
                                        curY = lastY;
                                    } else {
                                        lastX = curX;
                                        lastY = curY;
                                    }
                                } else {
                                    curX = lastX;
                                    curY = lastY;
                                }
                            } else {
                                // Inside the square the knob simply follows the pointer.
                                curX = Game.pointerX;
                                curY = Game.pointerY;
                            }

                            Game.resetKeys();
                            boolean isInArea = false;

                            if (GameState.gameMode == 0) {
                                isInArea = false;
                            } else if (Player.getLocal().state == 3) {
                                isInArea = true;
                            } else {
                                // Outside state 3, the steps between Game.trail entries 0, 1 and 2
                                // are checked, and any step moving more than 2 pixels on both axes
                                // at once clears the flag, so no direction keys are set.
                                int index = 2;
                                while (index > 0) {
                                    int trailDx = Game.trail[index].x - Game.trail[index - 1].x;
                                    int trailDy = Game.trail[index].y - Game.trail[index - 1].y;

                                    if (MathUtil.abs(trailDx) > 2 && MathUtil.abs(trailDy) > 2) {
                                        isInArea = false;
                                        break;
                                    }
                                    index--;
                                    isInArea = true;
                                }
                            }

                            // Map the drag angle to direction keys.
                            if (!isInArea) {
                                Game.resetKeys();
                            } else if ((angle <= 360 && angle >= 340) || (angle >= 0 && angle <= 20)) {
                                Game.held[6] = true;
                                Game.pressed[6] = true;
                            } else if (angle > 20 && angle < 70) {
                                Game.held[6] = true;
                                Game.pressed[6] = true;
                                Game.held[8] = true;
                                Game.pressed[8] = true;
                            } else if (angle >= 70 && angle <= 110) {
                                Game.held[8] = true;
                                Game.pressed[8] = true;
                            } else if (angle > 110 && angle < 120) {
                                Game.held[4] = true;
                                Game.pressed[4] = true;
                                Game.held[8] = true;
                                Game.pressed[8] = true;
                            } else if (angle >= 120 && angle <= 200) {
                                Game.held[4] = true;
                                Game.pressed[4] = true;
                            } else if (angle > 200 && angle < 250) {
                                Game.held[2] = true;
                                Game.pressed[2] = true;
                                Game.held[4] = true;
                                Game.pressed[4] = true;
                            } else if (angle >= 250 && angle <= 290) {
                                Game.held[2] = true;
                                Game.pressed[2] = true;
                            } else if (angle > 290 && angle < 340) {
                                Game.held[2] = true;
                                Game.pressed[2] = true;
                                Game.held[6] = true;
                                Game.pressed[6] = true;
                            }
                        }
                    }
                } else {
                    // On release the anchor returns to x 45, 90 pixels above the bottom on small
                    // and medium screens or 45 on large, and the lock and keys are cleared.
                    startX = 45;
                    curX = startX;

                    if (!isLargeScreen) {
                        startY = Game.height - 90;
                        curY = startY;
                    } else {
                        startY = Game.height - 45;
                        curY = startY;
                    }

                    locked = false;
                    Game.resetKeys();
                }
            }
        } catch (Exception e) {
        }
    }

    public void render(DrawSurface g) {
        if (GameState.gameMode != 0) {
            // Both sprites use the same anchor value 3, spriteA as the base at the anchor and
            // spriteB as the knob.
            g.drawSprite(GameState.spriteA, startX, startY, 3);
            g.drawSprite(GameState.spriteB, curX, curY, 3);
        }
    }

    /**
     * Reports the press lock, always false while gameMode is 0.
     */
    public final boolean isLocked() {
        return GameState.gameMode == 0 ? false : locked;
    }

    /**
     * True when the pointer is inside the accepted rectangle or within 50 pixels of the right
     * edge; false in gameMode 0 or when an exception is thrown.
     */
    public final boolean isInZone() {
        boolean inZone = true;
        try {
            if (GameState.gameMode == 0) {
                inZone = false;
            } else {
                inZone = false;

                if ((Game.pointerX >= 0 && Game.pointerX <= rightBound && Game.pointerY >= topBound
                        && Game.pointerY <= bottomBound) || Game.pointerX >= Game.width - 50) {
                    inZone = true;
                }
            }
        } catch (Exception e) {
            inZone = false;
        }

        return inZone;
    }
}
