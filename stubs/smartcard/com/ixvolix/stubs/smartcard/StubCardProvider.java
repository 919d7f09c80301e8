/*
 * Stand-in for a PC/SC card reader holding a card, a device this machine lacks. It is not part
 * of the library. It offers javax.smartcardio TerminalFactory type "StubPCSC": one reader,
 * named "Stub Reader 0", always holding one card that answers with a fixed ATR. The card keys
 * themselves live in the PKCS #11 token (SoftHSM2), as they would behind a real reader.
 *
 * Chosen by a setting in the tests, never by library code:
 *   Security.addProvider(new StubCardProvider());
 *   System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "StubPCSC");
 * before javax.smartcardio.TerminalFactory is first used.
 */
package com.ixvolix.stubs.smartcard;

import java.security.Provider;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public final class StubCardProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	/** The ATR the stand-in card answers with. */
	public static final byte[] ATR_BYTES = { 0x3B, (byte) 0x8F, (byte) 0x80, 0x01, 0x00, 0x31, (byte) 0xB8, 0x64, 0x04, (byte) 0xB0, (byte) 0xEC, (byte) 0xC1, 0x73, (byte) 0x94, 0x01, (byte) 0x80, (byte) 0x82, (byte) 0x90, 0x00, 0x0E };

	public StubCardProvider()
	{
		super("StubCard", 1.0D, "Stand-in card reader for tests");
		put("TerminalFactory.StubPCSC", Factory.class.getName());
	}

	public static final class Factory extends TerminalFactorySpi
	{
		public Factory(Object params)
		{
		}

		@Override
		protected CardTerminals engineTerminals()
		{
			return new Terminals();
		}
	}

	static final class Terminals extends CardTerminals
	{
		private final CardTerminal reader = new Reader();

		@Override
		public List<CardTerminal> list(State state)
		{
			return state == State.CARD_ABSENT ? Collections.emptyList() : Collections.singletonList(reader);
		}

		@Override
		public boolean waitForChange(long timeout)
		{
			return true;
		}
	}

	static final class Reader extends CardTerminal
	{
		@Override
		public String getName()
		{
			return "Stub Reader 0";
		}

		@Override
		public Card connect(String protocol)
		{
			return new StubCard();
		}

		@Override
		public boolean isCardPresent()
		{
			return true;
		}

		@Override
		public boolean waitForCardPresent(long timeout)
		{
			return true;
		}

		@Override
		public boolean waitForCardAbsent(long timeout)
		{
			return false;
		}
	}

	static final class StubCard extends Card
	{
		@Override
		public ATR getATR()
		{
			return new ATR(ATR_BYTES);
		}

		@Override
		public String getProtocol()
		{
			return "T=1";
		}

		@Override
		public CardChannel getBasicChannel()
		{
			throw new IllegalStateException("The stand-in card exchanges no APDUs");
		}

		@Override
		public CardChannel openLogicalChannel() throws CardException
		{
			throw new CardException("The stand-in card exchanges no APDUs");
		}

		@Override
		public void beginExclusive()
		{
		}

		@Override
		public void endExclusive()
		{
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException
		{
			throw new CardException("The stand-in card exchanges no APDUs");
		}

		@Override
		public void disconnect(boolean reset)
		{
		}
	}
}
