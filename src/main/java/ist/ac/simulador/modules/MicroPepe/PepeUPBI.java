/*
 * Models an instruction prefetch unit that keeps two parallel circular queues, one of fetched
 * instruction words and one of the addresses they came from, each with an insert, remove and map
 * index. Each cycle runs in two phases. write() reads the input signals and works out the next
 * state into flags and staging fields such as pf_instructions_in and pc_in, and the calculated
 * flag guards it against running twice. update() then commits that state by advancing the indices,
 * storing the new entry and loading pc, and it clears the caches. The inner IValue classes expose
 * queue heads and status signals computed from this shared state, so they read it live between the
 * two phases.
 */
package ist.ac.simulador.modules.MicroPepe;

import ist.ac.simulador.assembler.pepe.Instruction;

public class PepeUPBI implements IRegister{

public static int MAX_PF_QUEUE = 8;

protected static int[] table = { 0, 2, 4, 8 };

protected IValue end_corr,salto,prox_end,d_espera;
protected IValue mapping,fim_bo,end_instr_2,i_saida,i_espera,erro_busca;
protected IValues control;
protected ILatch i_desalinhado;
protected CachedValue i_le,tudo_a_zeros;
protected IValue instr_inv,exc_busca,valor_instr,next_valor_instr,end_instr,i_barr_end;
protected IConfiguration config;



protected int[] pf_instructions;
protected int[] pf_addresses;
protected int pf_address_idx_in, pf_address_idx_out,pf_address_idx_map,pf_address_size,pf_address_tomap_size;
protected int pf_instruction_idx_in, pf_instruction_idx_out,pf_instruction_idx_map,pf_instruction_size,pf_instruction_tomap_size;
protected int pf_instructions_in;
protected int pf_addresses_in;
protected int pc;
protected int pc_in;
protected int latch_address;
protected int busca_falhou;
protected int previsao_de_salto;
protected int previsao_de_salto_in;
protected boolean remove_inst;
protected boolean insert_inst;
protected boolean insert_address;
protected boolean latch_w_old_address;
protected boolean map_inst;
protected boolean calculated = false;

public PepeUPBI() {
	valor_instr = new VALOR_INSTR();
	next_valor_instr = new NEXT_VALOR_INSTR();
	end_instr = new END_INSTR();
	i_le = new I_LE();
	exc_busca = new EXC_BUSCA();
	tudo_a_zeros = new TUDO_A_ZEROS();
	i_barr_end = new I_BARR_END();
	instr_inv = new INSTR_INV();
	reset();
}

public void reset() {
	// Each queue gets MAX_PF_QUEUE+1 slots, which is 9 entries with the default of 8.
	pf_instructions = new int[MAX_PF_QUEUE+1];
	pf_addresses = new int[MAX_PF_QUEUE+1];
	pf_address_idx_in = 0;
	pf_address_idx_out = 0;
	pf_address_size = 0;
	pf_address_idx_map = 0;
	pf_address_tomap_size = 0;
	pf_instruction_idx_in = 0;
	pf_instruction_idx_out = 0;
	pf_instruction_size = 0;
	pf_instruction_idx_map = 0;
	pf_instruction_tomap_size = 0;
	busca_falhou = 0;
	previsao_de_salto = 0;
	previsao_de_salto_in = 0;
	latch_w_old_address = false;
	calculated = false;
	i_le.reset();
	tudo_a_zeros.reset();
}
public void setValues(IValue saida_alu_rsa, IValue salta_pc, IValue d_saida, IValue d_espera, IValue i_saida, IValue i_ok, IValues control, IConfiguration config)
{
	end_corr = end_corr;
	salto = salto;
	prox_end = prox_end;
	this.d_espera = d_espera;
	end_instr_2 = end_instr_2;
	this.i_saida = i_saida;
	i_espera = i_espera;
	erro_busca = erro_busca;
	fim_bo = fim_bo;
	i_desalinhado = i_desalinhado;
	mapping = mapping;
	this.control = control;
  this.config = config;
	
}
public int getPC() {
	return pc;
}
/**
 * Flushes both queues by zeroing every index and size, then loads pc directly. If a read is still
 * in progress (I_LE and i_espera both nonzero), latch_w_old_address is set, so write() drops that
 * read's data instead of queuing it.
 */
public void setPC(int newpc) {
	pf_address_idx_in = 0;
	pf_address_idx_out = 0;
	pf_instruction_size = 0;
	pf_instruction_idx_in = 0;
	pf_instruction_idx_out = 0;
	pf_address_idx_map = 0;
	pf_address_tomap_size = 0;
	pf_instruction_idx_map = 0;
	pf_instruction_tomap_size = 0;
	pc = newpc;
	pf_address_size = 0;
	latch_w_old_address = ((i_le.get() != 0) && (i_espera.get() != 0));
}
protected int queue_size() {
	return 0;
}

public IValue getVALOR() {
	return valor_instr;
}

protected class VALOR_INSTR implements IValue {
	public VALOR_INSTR() {}

	public int get() {
		// The entry at the map index, which is the next instruction waiting to be mapped.
		return pf_instructions[pf_instruction_idx_map];
	}
};

public IValue getNEXT_VALOR() {
	return next_valor_instr;
}

protected class NEXT_VALOR_INSTR implements IValue {
	public NEXT_VALOR_INSTR() {}

	public int get() {
		// The entry at the remove index, which is the oldest instruction still in the queue.
		return pf_instructions[pf_instruction_idx_out];
	}
};

public IValue getEND() {
	return end_instr;
}

protected class END_INSTR implements IValue {
	public END_INSTR() {}

	public int get() {
		return  pf_addresses[pf_address_idx_out];
	}
};

public IValue getINSTR_INV() {
	return instr_inv;
}
protected class INSTR_INV implements IValue {
	public INSTR_INV() {}

	public int get() {
		// Runs write() on demand, so the result reflects this cycle's flags even when this signal
		// is read before the module's own write.
		if (!calculated) {
			write();
		}
		return (pf_instruction_tomap_size < 1) ? 1 : 0;
	}
};

public IValue getI_LE() {
	return i_le;
}

protected class I_LE extends CachedValue {
	public I_LE() {}

	protected int eval() {
		// Fetching needs room in the queue or fim_bo set, and fewer than two failed fetches. It
		// then also needs either no failure yet and a non-negative pc, or fim_bo equal to 1 with
		// exactly one queued address.
		if (((pf_instruction_size != queue_size()) || (fim_bo.get() != 0)) 
			&& (busca_falhou <= 1))
		{
			if (((busca_falhou == 0) && (pc >= 0)) || ((fim_bo.get() == 1) && (pf_address_size == 1))) 
			{
				// The fetch address is checked, and an odd address raises the misaligned flag.
				if ((pc & 1) != 0) { i_desalinhado.set(); }
				return 1;
			}
		}
		return 0;
	}
};

public IValue getTudoAZeros() {
	return tudo_a_zeros;
}

protected class TUDO_A_ZEROS extends CachedValue {
	public TUDO_A_ZEROS() {}

	protected int eval() {
		return 0;
	}
};

public IValue getEXC_BUSCA() {
	return exc_busca;
}

protected class EXC_BUSCA implements IValue {
	public EXC_BUSCA() {}

	public int get() {
		// Rises once busca_falhou reaches 2, which is the same count at which I_LE stops fetching.
		return (busca_falhou > 1) ? 1 : 0;
	}
};

public IValue getI_BARR_END() {
	return i_barr_end;
}

protected class I_BARR_END implements IValue {
	public I_BARR_END() {}

	public int get() {
		int latch_address;
		// While latch_w_old_address is set, the address latched earlier is repeated. Otherwise pc
		// is latched and returned, so a read that was pending at setPC keeps its original bus
		// address.
		return ((latch_w_old_address) ? 
			(latch_address = PepeUPBI.this.latch_address) :
			(PepeUPBI.this.latch_address = (latch_address = pc))) | 0;
	}
};

protected void empty_upbi(int newpc) {
	pf_address_size = 0;
	pf_address_idx_in = 0;
	pf_address_idx_out = 0;
	pf_instruction_size = 0;
	pf_instruction_idx_in = 0;
	pf_instruction_idx_out = 0;
	pf_instruction_idx_map = 0;
	pf_instruction_tomap_size = 0;
	pf_address_idx_map = 0;
	pf_address_tomap_size = 0;
	busca_falhou = 0;
	// Unlike setPC, pc is not changed here: the new address is staged in pc_in and insert_address
	// makes update() load it. busca_falhou is also cleared.
	pc_in = newpc;
	insert_address = true;
	insert_inst = false;
	remove_inst = false;
}
protected boolean actualiza_pc() {return false;}
protected int next_address() {
	if (!config.pipeline()) return end_instr_2.get();
  else
	if (pf_address_size > 1)
	{
		int table_size=queue_size();
		// This picks the slot just before the remove index in circular order. For example, with a
		// table size of 8 and out at 0, the index is (0+8-1)%8 = 7.
		int index=(pf_address_idx_out + table_size - 1) % table_size;
		return pf_addresses[index];
	}
	else return pc;
	
}

public void write() {

	if (calculated) return;
	calculated = true;

	if (salto.get()!=0) 
	{
		// The counter is committed to previsao_de_salto in update(), and new_pc_value compares the
		// committed value with zero.
		previsao_de_salto_in++;
	}
	else 
	{
		previsao_de_salto_in--;
	}

	// The oldest entry is released only when fim_bo is exactly 1 and the queue is not empty.
	remove_inst = (fim_bo.get() == 1) && (pf_instruction_size > 0);
	insert_inst = insert_address = false;

	if (i_le.get() != 0)
	{
		// While the read is still waiting, only a flush and the mapping flag are handled, and
		// nothing is queued this cycle.
		if (i_espera.get() != 0)
		{
			if(actualiza_pc())
			{
				empty_upbi(prox_end.get());
				latch_w_old_address = true ;
			}
			map_inst = (mapping.get() == 1);
			return;
		}
		if (erro_busca.get() != 0)
		{
			// Each failed read counts up, and after two failures I_LE drops and EXC_BUSCA rises.
			busca_falhou++;
		}
		else
		{
			if (!latch_w_old_address)
			{
				insert_inst = true;
				pf_instructions_in = i_saida.get();
			}
			else
			{
				// The word belongs to the read that was pending across setPC, so it is discarded
				// and the flag is cleared.
				latch_w_old_address = false ;
			}
		}
	}
	// A flush from actualiza_pc takes priority over advancing pc for a newly queued instruction.
	if(actualiza_pc())
	{
		empty_upbi(prox_end.get());
	}
	else
		if (insert_inst)
		{
			pc_in = new_pc_value();
			insert_address = true;
		}
	map_inst = (mapping.get() == 1);
}

public void update() {

	int x=queue_size();
	// Clears the guard and the cached signals, so the next cycle's write() and I_LE evaluate from
	// scratch.
	calculated = false;
	i_le.reset();
	tudo_a_zeros.reset();

	if (remove_inst)
	{
		pf_address_idx_out++;
		pf_address_idx_out %= x;
		pf_address_size--;

        pf_instruction_idx_out++;
        pf_instruction_idx_out %= x;
        pf_instruction_size--;
	}
	if (map_inst)
	{
		pf_address_idx_map++;
		pf_address_idx_map %= x;
		pf_address_tomap_size--;

        pf_instruction_idx_map++;
        pf_instruction_idx_map %= x;
        pf_instruction_tomap_size--;
	}
	if (insert_inst)
	{
        pf_instructions[pf_instruction_idx_in] = pf_instructions_in;
        pf_instruction_idx_in++;
        pf_instruction_idx_in %= x;
        pf_instruction_size++;
        pf_instruction_tomap_size++;

        pf_addresses[pf_address_idx_in] = pc;
        pf_address_idx_in++;
        pf_address_idx_in %= x;
        pf_address_size++;
        pf_address_tomap_size++;
	}
	if (insert_address)
	{
        pc = pc_in;
	}
	previsao_de_salto=previsao_de_salto_in;
}

protected int new_pc_value() {
	int cst;
	switch (Instruction.codop1(pf_instructions_in))
	{
		case 1:
			if (previsao_de_salto > 0)
			{
				cst = Instruction.longOper(pf_instructions_in);
				// The 12-bit offset is sign-extended through 0xf000, doubled and added, and the
				// result wraps to 16 bits. For example, cst 0xFFE gives 0xFFFE, doubled to
				// 0x1FFFC, and with pc 0x0100 the sum masks to 0x00FC, which is pc-4.
				return ((getPC()+(2*(((cst & 0x800)!=0)? (0xf000|cst): cst)))&0xffff);
			}
			break;
		case 2: case 3: case 4:
			// For these codes the instruction is not queued, and only the computed target becomes
			// the next pc.
			insert_inst = false;
			cst= Instruction.longOper(pf_instructions_in);
			return ((getPC()+(2*(((cst & 0x800)!=0)? (0xf000|cst): cst)))&0xffff);
		default:break;
	}
	// Otherwise fetching continues with the next 16-bit word, wrapping within 16 bits.
	return ((getPC()+2)&0xffff);
}
}
