package unnamed;

final class Palette {
	// The selection marker's colours, three a kind, cycled: any actor, one that can act, types 12 and 51.
	static int[] colors = {0xffffff, 0xd0d0d0, 0xa0a0a0, 0xff4040, 0xd02020, 0xa00000, 0x40ff40, 0x20d020, 0x00a000};
}
