/*
 * Counts timers down in whole seconds and draws them, either as a name followed by minutes or
 * seconds, or, for type 14, as a progress bar. Unnamed timers come from the constructor or restart
 * and live in Player.timers; configure makes a named timer for GameState.namedTimers. The static
 * helpers look timers up by type in those lists. tick must be called repeatedly: it advances the
 * countdown and removes the timer from its list once minutes drops below zero.
 */
package unnamed;

public final class CountdownTimer {
    public int type;

    public int seconds;
    public int minutes;

    private long now;
    private long lastTick;

    /** Type 14 timers are drawn as a progress bar instead of text. */
    private boolean tickTimer;
    /**
     * Together with remainingSeconds, gives percentLeft for the progress bar.
     */
    private int totalSeconds;
    private int remainingSeconds;
	private boolean named;
	/** Set when the timer was configured with -1 seconds: it shows no time and is never removed. */
	private boolean untimed;
	private String name;
	private int percentLeft;

    public CountdownTimer(int type, int seconds) {
        this.seconds = 0;
		this.percentLeft = 100;

        this.type = type;
        // For example, 90 seconds splits into minutes 1 and seconds 30.
        this.minutes = seconds / 60;
        this.seconds = seconds % 60;
		this.remainingSeconds = seconds;
		this.totalSeconds = seconds;
        this.now = this.lastTick = System.currentTimeMillis();
        this.tickTimer = this.type == 14;
    }

	public CountdownTimer() {

	}

	/**
	 * Linear scan by type; hasNamedTimer does the same over GameState.namedTimers.
	 */
	public static boolean hasTimer(int type) {
        for (int i = 0; i < Player.timers.size(); i++) {
            if (((CountdownTimer) Player.timers.elementAt(i)).type == type) {
                return true;
            }
        }

        return false;
    }

	public static boolean hasNamedTimer(int type) {
        for (int i = 0; i < GameState.namedTimers.size(); i++) {
            if (((CountdownTimer) GameState.namedTimers.elementAt(i)).type == type) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Returns the first timer of that type, or null when none matches.
	 */
	public static CountdownTimer findTimer(int type) {
        for (int i = 0; i < Player.timers.size(); i++) {
            CountdownTimer timer;

            if ((timer = (CountdownTimer) Player.timers.elementAt(i)).type == type) {
                return timer;
            }
        }

        return null;
    }

	public static CountdownTimer findNamedTimer(int type) {
        for (int i = 0; i < GameState.namedTimers.size(); i++) {
            CountdownTimer timer;

            if ((timer = (CountdownTimer) GameState.namedTimers.elementAt(i)).type == type) {
                return timer;
            }
        }

        return null;
    }

	public void configure(byte type, String name, int seconds) {
        // With -1, minutes becomes 0 and seconds -1, since Java division truncates toward zero.
        if (seconds == -1) {
			untimed = true;
		}
		else {
			untimed = false;
		}

		this.named = true;
		this.minutes = seconds / 60;
        this.seconds = seconds % 60;
        this.type = type;
		this.remainingSeconds = seconds;
		this.totalSeconds = seconds;
		this.name = name;
		
        this.now = this.lastTick = System.currentTimeMillis();
		this.tickTimer = this.type == 14;
    }

	/**
	 * Clearing named makes tick remove this timer from Player.timers.
	 */
	public void restart(int seconds, boolean type) {
		this.minutes = seconds / 60;
        this.seconds = seconds % 60;
		this.remainingSeconds = seconds;
		this.totalSeconds = seconds;
		this.named = false;

        this.now = this.lastTick = System.currentTimeMillis();
    }

    public void draw(DrawSurface g, int x, int y) {
		String text;

		// The bar ignores x and y, is 80 px wide and centred near the bottom, and is drawn only
		// while a current player exists.
		if(this.tickTimer) {
			if(Player.current() != null) {
				x = Game.width / 2 - 40;
				y = Game.height - 80;

				g.setColor(8421504);
				g.fillRect(x, y, 80, 2);
				g.setColor(16777215);

				if(this.percentLeft > 0) {
					// For example, percentLeft 50 fills 40 px.
					g.fillRect(x, y, 80 * this.percentLeft / 100, 2);
				}
			}
		}
		else {
			text = this.minutes + "'";

			if(this.minutes <= 0) {
				text = this.seconds + "";
			}

			if(this.minutes < 0) {
				text = "";
			}

			if(this.untimed) {
				text = "";
			}

			GameFont.regular.drawString(g, this.name + " " + text, x, y, 0, GameFont.textColor);
    	}
    }

	public void tick() {
		this.now = System.currentTimeMillis();

        // Each call counts at most one second, and lastTick restarts from now, so a longer gap is
        // not carried over.
        if(this.now - this.lastTick >= 1000L) {
			this.lastTick = System.currentTimeMillis();
			this.seconds--;
			this.remainingSeconds--;
			
			// When seconds reaches zero, it resets to 60 and one minute is taken off.
			if(this.seconds <= 0) {
				this.seconds = 60;
				this.minutes--;
			}
			
			if(this.totalSeconds > 0) {
				// For example, totalSeconds 90 and remainingSeconds 45 give 50.
				this.percentLeft = this.remainingSeconds * 100 / this.totalSeconds;
			}
		}

		if(this.minutes < 0 && !this.named) {
			Player.timers.removeElement(this);
		}

		if(this.minutes < 0 && this.named && !this.untimed) {
			GameState.namedTimers.removeElement(this);
		}
	}
}
