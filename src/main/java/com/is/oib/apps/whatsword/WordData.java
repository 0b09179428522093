/*
 * Holds one word to be guessed, with its description, the positions revealed at the start and the
 * letters revealed since. The constructor picks the starting positions at random, never choosing
 * spaces or the '2' character. Later, letters revealed through addVisibleChar count for every
 * position holding them. isWordCompleted checks both sets together, unless the word was marked
 * skipped.
 */
package com.is.oib.apps.whatsword;

import java.util.Arrays;
import java.util.Random;

public class WordData
{
	private String word = null;
	private String visibleChars = "";
	private int[] knownIndexes = null;
	private String wordDecribation = null;
	private boolean skipTheWord = false;
	
	public WordData(String otherWord, String otherDesc)
	{
		word = otherWord;
		wordDecribation = otherDesc;
		
		// Only non-space, non-'2' characters count, so a word of nine such letters gives (9-1)/4 =
		// 2 known positions, plus a random 0 or 1.
		int baseKnownCount = (getPureWordLength()-1) / 4;
		Random rand = new Random();
		knownIndexes = new int[baseKnownCount + rand.nextInt(2)];
		// Without -1, the default zeros would make isIndexExist(0) true, so position 0 could never
		// be chosen.
		Arrays.fill(knownIndexes, -1); //No index is known yet, position 0 included.
		
		for(int i=0; i < knownIndexes.length; i++)
		{
			int index = 0;
			do
			{
				// Draws again until the position is a letter not already chosen.
				index = rand.nextInt(otherWord.length());
			}
			while((otherWord.charAt(index) == '2') || (otherWord.charAt(index) == ' ') || isIndexExist(index));
			knownIndexes[i] = index;
		}
	}
	
	private int getPureWordLength()
	{
		int counter = 0;
		for (int i=0; i < word.length(); i++)
			if((word.charAt(i) != ' ') && (word.charAt(i) != '2'))
				counter++;
		
		return counter;
	}
	
	private boolean isIndexExist(int ai)
	{
		boolean isExist = false;
		for (int i=0; i < knownIndexes.length; i++)
			if (knownIndexes[i] == ai)
			{
				isExist = true;
				break;
			}
			
		return isExist;
	}
	
	public boolean isIndexKnown(int ai)
	{
		return isIndexExist(ai);
	}
	
	/**
	 * True only for a letter that is not yet visible and has at least one position not revealed at
	 * the start.
	 */
	public boolean isMoreOfCharExist(char ac)
	{
		if(word.contains(String.valueOf(ac)))
			if (!visibleChars.contains(String.valueOf(ac)))
				if ((ac != ' ') && (ac != '2'))
					for(int i=0; i < word.length(); i++)
						if(word.charAt(i) == ac)
							if (!isIndexExist(i))
								return true;
		
		return false;
	}
	
	public void addVisibleChar(char ac)
	{
		visibleChars = visibleChars + ac;
	}
	
	public int getWordSize()
	{
		return word.length();
	}
	
	public boolean isVisible(char ac)
	{
		return visibleChars.contains(String.valueOf(ac));
	}
	
	public char getCharAt(int ai)
	{
		return word.charAt(ai);
	}
	
	public String getDescribationText()
	{
		return wordDecribation;
	}
	
	public String getWord()
	{
		return word;
	}
	
	public boolean isWordCompleted()
	{
		if (!skipTheWord)
		{
			for (int i=0; i < word.length(); i++)
				if ((word.charAt(i) != ' ') && (word.charAt(i) != '2'))
					if ((!isIndexKnown(i)) && (!isVisible(word.charAt(i))))
						return false;
			return true;
		}
		else
			return true;
	}
	
	public void setSkipThatWord()
	{
		skipTheWord = true;
	}
}
